package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.min

/**
 * Draws a [CustomPatchFrameAsset] along the inner border of the draw region. The frame is
 * relativeScale times the region's shorter side thick; each piece is scaled to that thickness
 * keeping its aspect, corners sit at the ends of their group and the middle piece fills the rest
 * as its [FrameTileMode] says.
 */
class CustomPatchFrameDrawer(private val frameConfig: CustomPatchFrameAsset) {

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, relativeScale: Float, paint: Paint) {
        val thickness = relativeScale * min(drawRegion.width(), drawRegion.height())
        val region = RectF(drawRegion)
        // The groups that lie inside are shortened by the others' thickness at both ends.
        val horizontalInset = if (frameConfig.layoutMode == FrameLayoutMode.HorizontalInside) thickness else 0f
        val verticalInset = if (frameConfig.layoutMode == FrameLayoutMode.VerticalInside) thickness else 0f

        region.apply {
            drawGroup(canvas, frameConfig.top, RectF(left + horizontalInset, top, right - horizontalInset, top + thickness), true, paint)
            drawGroup(canvas, frameConfig.bottom, RectF(left + horizontalInset, bottom - thickness, right - horizontalInset, bottom), true, paint)
            drawGroup(canvas, frameConfig.left, RectF(left, top + verticalInset, left + thickness, bottom - verticalInset), false, paint)
            drawGroup(canvas, frameConfig.right, RectF(right - thickness, top + verticalInset, right, bottom - verticalInset), false, paint)
        }
    }

    private fun drawGroup(canvas: Canvas, group: FrameImageGroup, area: RectF, horizontal: Boolean, paint: Paint) {
        val thickness = if (horizontal) area.height() else area.width()
        val start = if (horizontal) area.left else area.top
        val end = if (horizontal) area.right else area.bottom

        // Returns the area from `from` to `to` along the group.
        fun part(from: Float, to: Float) =
            if (horizontal) RectF(from, area.top, to, area.bottom) else RectF(area.left, from, area.right, to)

        // The length of a piece scaled to the thickness.
        fun Bitmap.length() = thickness * (if (horizontal) width.toFloat() / height else height.toFloat() / width)

        var midStart = start
        var midEnd = end
        group.startSource?.bitmap?.let {
            midStart = start + it.length()
            canvas.drawBitmap(it, null, part(start, midStart), paint)
        }
        group.endSource?.bitmap?.let {
            midEnd = end - it.length()
            canvas.drawBitmap(it, null, part(midEnd, end), paint)
        }

        val mid = group.midSource.bitmap ?: return
        when (group.midTileMode) {
            FrameTileMode.Stretch -> canvas.drawBitmap(mid, null, part(midStart, midEnd), paint)
            FrameTileMode.Repeat -> {
                val tileLength = mid.length()
                canvas.save()
                canvas.clipRect(part(midStart, midEnd))
                var tileStart = midStart
                while (tileStart < midEnd && tileLength > 0) {
                    canvas.drawBitmap(mid, null, part(tileStart, tileStart + tileLength), paint)
                    tileStart += tileLength
                }
                canvas.restore()
            }
        }
    }
}
