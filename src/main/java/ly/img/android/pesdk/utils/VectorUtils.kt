package ly.img.android.pesdk.utils

import android.graphics.Rect
import android.graphics.RectF

/**
 * Geometry helpers, and the snap system: a coordinate system in which every snap point is widened
 * to a range of [snapRange] units, so a value moved through that range stays on the point.
 * [mapToSnapSystem] and [mapFromSnapSystem] map between real values and snap values. With
 * centered, the range lies around the point; without, it starts at the point.
 */
object VectorUtils {

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()

    /** The direction from (x2, y2) back to (x1, y1) in degrees; 180 more points from (x1, y1) to (x2, y2). */
    @JvmStatic
    fun getAngle(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        Math.toDegrees(Math.atan2((y1 - y2).toDouble(), (x1 - x2).toDouble())).toFloat()

    /**
     * Cuts the vertical range top..bottom out of [rect] from the side it lies on: a range in the
     * lower half moves the bottom up to it, one in the upper half moves the top down.
     */
    @JvmStatic
    fun cutVerticalIntersection(rect: Rect, top: Float, bottom: Float) {
        if (bottom <= rect.top || top >= rect.bottom) return
        if ((top + bottom) / 2f > rect.exactCenterY()) {
            rect.bottom = Math.min(rect.bottom, top.toInt())
        } else {
            rect.top = Math.max(rect.top, Math.ceil(bottom.toDouble()).toInt())
        }
    }

    @JvmStatic
    fun cutVerticalIntersection(rect: RectF, top: Float, bottom: Float) {
        if (bottom <= rect.top || top >= rect.bottom) return
        if ((top + bottom) / 2f > rect.centerY()) {
            rect.bottom = Math.min(rect.bottom, top)
        } else {
            rect.top = Math.max(rect.top, bottom)
        }
    }

    /** The angle in degrees that an arc of [snapRange] units spans at [distance] from the centre. */
    @JvmStatic
    fun calcAngleSnapDistance(distance: Float, snapRange: Float): Float =
        if (distance <= 0f) 0f else Math.toDegrees((snapRange / distance).toDouble()).toFloat()

    /** The snap value of the real [value]; [snapPoints] are sorted ascending. */
    @JvmStatic
    fun mapToSnapSystem(value: Float, snapPoints: FloatArray, snapRange: Float, centered: Boolean): Float {
        val shift = if (centered) snapRange / 2f else 0f
        var offset = 0f
        for (point in snapPoints) {
            if (value < point) break
            if (value == point) return point + offset - shift + snapRange / 2f
            offset += snapRange
        }
        return value + offset - shift
    }

    /**
     * The real value of the snap [value]: a snap point if it lies in its range. [isSnappedResult],
     * if given, gets at index 0 whether it did.
     */
    @JvmStatic
    @JvmOverloads
    fun mapFromSnapSystem(value: Float, snapPoints: FloatArray, snapRange: Float, centered: Boolean, isSnappedResult: BooleanArray? = null): Float {
        val shift = if (centered) snapRange / 2f else 0f
        var offset = 0f
        for (point in snapPoints) {
            val start = point + offset - shift
            if (value < start) break
            if (value <= start + snapRange) {
                isSnappedResult?.set(0, true)
                return point
            }
            offset += snapRange
        }
        isSnappedResult?.set(0, false)
        return value - offset + shift
    }
}
