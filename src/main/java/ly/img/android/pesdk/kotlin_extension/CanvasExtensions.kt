/*
 * Canvas helper that decodes an image source at the target rect's rounded size, then draws it
 * either stretched over the whole rect or centred with its aspect kept.
 */
package ly.img.android.pesdk.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.roundToInt

/**
 * Draws [image] into [rect] as [mode] says, decoded at about the rect's size.
 */
fun Canvas.drawImage(image: ImageSource, rect: RectF, paint: Paint, mode: ImageDrawMode) {
    val width = rect.width().roundToInt()
    val height = rect.height().roundToInt()
    // A side under half a pixel rounds to zero, so such a rect draws nothing; a failed decode also
    // draws nothing.
    if (width <= 0 || height <= 0) return
    val bitmap = image.getBitmap(width, height, true) ?: return
    when (mode) {
        ImageDrawMode.FIT -> drawBitmap(bitmap, null, rect, paint)
        ImageDrawMode.CENTER -> {
            val destination = MultiRect.generateCenteredRect(bitmap.width, bitmap.height, rect.width(), rect.height())
            // The centred rect is computed at the origin, so it is shifted to the target rect's
            // corner.
            destination.offset(rect.left, rect.top)
            drawBitmap(bitmap, null, destination, paint)
            destination.recycle()
        }
    }
}
