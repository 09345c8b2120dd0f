/*
 * Draws a frame asset onto a canvas, picking a patch-based drawer when the asset has a frame
 * config and a full-frame drawer otherwise. The two shorter overloads convert between Rect and
 * MultiRect, obtain a temporary rect, and recycle it after handing off to the full overload. That
 * overload shifts the canvas so region coordinates land in chunk space, and restores the canvas
 * afterwards even if drawing throws.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import kotlin.jvm.JvmStatic
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.config.FrameAsset

object FrameDrawer {

    @JvmStatic
    fun draw(frameConfig: FrameAsset, canvas: Canvas, drawRegion: Rect, relativeScale: Float) {

        val mr = MultiRect.obtain(drawRegion)
        draw(frameConfig, canvas, drawRegion, mr, relativeScale, null)
        mr.recycle()
    }

    @JvmStatic
    fun draw(frameConfig: FrameAsset, canvas: Canvas, drawRegion: MultiRect, relativeScale: Float) {
        val mr = drawRegion.obtainRoundOut()
        draw(frameConfig, canvas, mr, drawRegion, relativeScale, null)
        RectRecycler.recycle(mr)
    }

    @JvmStatic
    fun draw(frameConfig: FrameAsset, canvas: Canvas, drawRegion: Rect, chunkRect: RectF, relativeScale: Float, paint: Paint? = null) {
        // Member access binds tighter than ?:, so the antialias and filter settings apply only to
        // a new Paint; a caller's paint is used unchanged.
        val myPaint = paint ?: Paint()
            .apply {
                isAntiAlias = false
                isFilterBitmap = true
            }
        canvas.save()

        try {
            // After this shift, a point at the chunk's top-left corner lands at the canvas origin.
            canvas.translate(-chunkRect.left, -chunkRect.top)
            val pathFrame = frameConfig.frameConfig
            if (pathFrame != null) {
                CustomPatchFrameDrawer(pathFrame)
                    .draw(canvas, drawRegion, chunkRect, relativeScale, myPaint)
            } else {
                FullFrameDrawer(frameConfig)
                    .draw(canvas, drawRegion, chunkRect, relativeScale, myPaint)
            }
        } finally {
            canvas.restore()
        }
    }
}
