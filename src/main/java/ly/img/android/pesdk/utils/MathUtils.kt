package ly.img.android.pesdk.utils

/**
 * Number helpers. clamp takes limits of any number type and answers in the type of the value.
 */
object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Number, max: Number): Float = Math.max(min.toFloat(), Math.min(max.toFloat(), value))

    @JvmStatic
    fun clamp(value: Double, min: Number, max: Number): Double = Math.max(min.toDouble(), Math.min(max.toDouble(), value))

    @JvmStatic
    fun clamp(value: Long, min: Number, max: Number): Long = Math.max(min.toLong(), Math.min(max.toLong(), value))

    @JvmStatic
    fun clamp(value: Int, min: Number, max: Number): Int = Math.max(min.toInt(), Math.min(max.toInt(), value))

    /** The angle in degrees brought into 0 until 360, e.g. -90 becomes 270 and 370 becomes 10. */
    @JvmStatic
    fun wrapTo360(angle: Float): Float = ((angle % 360f) + 360f) % 360f

    /** Maps [value] linearly from inMin..inMax onto outMin..outMax (not clamped). */
    @JvmStatic
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin)
}

/** The receiver, but not below [min] and not above [max]. */
fun Int.clamp(min: Int, max: Int) = Math.max(min, Math.min(max, this))
fun Long.clamp(min: Long, max: Long) = Math.max(min, Math.min(max, this))
fun Float.clamp(min: Float, max: Float) = Math.max(min, Math.min(max, this))
fun Double.clamp(min: Double, max: Double) = Math.max(min, Math.min(max, this))
