/*
 * Plain-function forms of the butMin and butMax infix clamps, one for each numeric type; for
 * example, butMax(7, 5) gives 5 and butMin(7, 5) gives 7.
 */
package ly.img.android.pesdk.kotlin_extension

/** [value], but at least [min]. */
fun butMin(value: Int, min: Int) = value butMin min
fun butMin(value: Long, min: Long) = value butMin min
fun butMin(value: Float, min: Float) = value butMin min
fun butMin(value: Double, min: Double) = value butMin min

/** [value], but at most [max]. */
fun butMax(value: Int, max: Int) = value butMax max
fun butMax(value: Long, max: Long) = value butMax max
fun butMax(value: Float, max: Float) = value butMax max
fun butMax(value: Double, max: Double) = value butMax max
