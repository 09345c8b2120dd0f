package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.config.FrameAsset

/**
 * Draws a static frame image stretched over the whole draw region. Only the part inside the chunk
 * is decoded and drawn.
 */
class FullFrameDrawer(private val frameAsset: FrameAsset) {

    @Suppress("UNUSED_PARAMETER")
    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, relativeScale: Float, paint: Paint) {
        val visible = RectF(drawRegion)
        if (!visible.intersect(chunkRect)) return
        val bitmap = frameAsset.frameSource?.getBitmap(drawRegion, visible) ?: return
        canvas.drawBitmap(bitmap, null, visible, paint)
    }
}
