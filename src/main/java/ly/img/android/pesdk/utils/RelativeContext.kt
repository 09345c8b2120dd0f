package ly.img.android.pesdk.utils

import android.graphics.Rect

/**
 * Converts between pixels of [rect] and values relative to it, so a drawing keeps its place at any
 * image size. Both axes use one unit, the rect's longer side, so circles stay round: x = left +
 * relative x * unit, y = top + relative y * unit, size = relative size * unit.
 */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toDouble()
    private val top = rect.top.toDouble()
    private val unit = Math.max(rect.width(), rect.height()).toDouble()

    /** The rect's size in pixels. */
    val width = rect.width().toDouble()
    val height = rect.height().toDouble()

    fun toAbsoluteX(x: Double) = left + x * unit
    fun toAbsoluteY(y: Double) = top + y * unit
    fun toAbsoluteSize(size: Double) = size * unit
    fun toRelativeSize(size: Double) = size / unit

    /** The relative x, y of the pixel position [point] (x, y) as a new array. */
    fun toRelative(point: FloatArray) = floatArrayOf(
        ((point[0] - left) / unit).toFloat(),
        ((point[1] - top) / unit).toFloat()
    )
}
