package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/**
 * Where the editor gets scratch bitmaps from. The caller recycles the bitmap when done, so each
 * request makes a new one.
 */
class UnusedBitmapPool private constructor() {

    fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)

    companion object {
        private val instance = UnusedBitmapPool()

        @JvmStatic
        fun get() = instance
    }
}
