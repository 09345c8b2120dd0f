package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * A picture made of a background and a fill shape; [getColoredBitmap] paints the fill in a colour
 * over the background.
 */
class ColorFillSource(private val background: ImageSource, private val fill: ImageSource) {

    fun getColoredBitmap(color: Int): Bitmap {
        val base = background.getBitmap()
        val result = base.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            setTintColorFilter(color)
        }
        Canvas(result).drawBitmap(fill.getBitmap(result.width, result.height, false), null,
            android.graphics.Rect(0, 0, result.width, result.height), paint)
        return result
    }
}
