/*
 * Width and height pair with componentwise arithmetic: every operator builds a new SizeValue and
 * leaves both operands unchanged, while width and height themselves stay mutable.
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(var width: Float, var height: Float) {
  constructor(size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())
  /**
   * Reads only indices 0 and 1; an array shorter than two elements throws.
   */
  constructor(size: FloatArray) : this(size[0], size[1])
  
  // True if either dimension is zero
  val isZero get() = width == ZERO.width || height == ZERO.height
  /**
   * Plain float division with no guard, so a zero height gives Infinity or NaN; for example, 300
   * by 150 gives 2.0.
   */
  fun aspect() = width / height
  operator fun plus(size: SizeValue) = SizeValue(width + size.width, height + size.height)
  operator fun plus(size: Float) = SizeValue(width + size, height + size)
  operator fun minus(size: Float) = SizeValue(width - size, height - size)
  operator fun minus(size: SizeValue) = SizeValue(width - size.width, height - size.height)
  operator fun times(size: SizeValue) = SizeValue(width * size.width, height * size.height)
  operator fun times(size: Float) = SizeValue(width * size, height * size)
  /**
   * Divides each dimension by the matching one, for example (100, 50) / (4, 5) gives (25, 10).
   */
  operator fun div(size: SizeValue) = SizeValue(width / size.width, height / size.height)
  operator fun div(size: Float) = SizeValue(width / size, height / size)
  
  override fun toString() = "SizeValue{ width=$width, height=$height }"
  
  /**
   * Compares both dimensions exactly with no tolerance, so values that differ only by rounding are
   * unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as SizeValue
    if (width != other.width) return false
    return height == other.height
  }
  
  /**
   * Combines the two float hashes with factor 31, so equal sizes hash alike.
   */
  override fun hashCode(): Int {
    var result = width.hashCode()
    result = result * 31 + height.hashCode()
    return result
  }
  
  companion object {
    @JvmField val ZERO = SizeValue(0f, 0f)
  }
}
