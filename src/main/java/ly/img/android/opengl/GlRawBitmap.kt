package ly.img.android.opengl

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Pixels read from GL: width x height RGBA bytes, in GL row order (bottom row first).
 */
class GlRawBitmap(val width: Int, val height: Int) {

    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    /**
     * The bytes as ints, four bytes each, as they lie in memory.
     */
    val data: IntArray
        get() = IntArray(width * height).also {
            buffer.position(0)
            buffer.asIntBuffer().get(it)
        }

    /**
     * Writes the pixels as ARGB ints (Bitmap's order) into the array.
     */
    fun copyToBitmapBuffer(argb: IntArray) {
        for (i in 0 until width * height) {
            val r = buffer.get(i * 4).toInt() and 0xFF
            val g = buffer.get(i * 4 + 1).toInt() and 0xFF
            val b = buffer.get(i * 4 + 2).toInt() and 0xFF
            val a = buffer.get(i * 4 + 3).toInt() and 0xFF
            argb[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
    }
}
