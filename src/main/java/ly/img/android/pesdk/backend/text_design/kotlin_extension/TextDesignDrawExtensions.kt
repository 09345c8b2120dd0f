/*
 * Draws text scaled so its width measured at text size 1000 fills the frame's width, starting at
 * the frame's top-left; the paint's text size and the canvas state are restored afterwards.
 */
package ly.img.android.pesdk.backend.text_design.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

private const val RENDER_FONT_SIZE = 1000f

fun Canvas.drawTextAccurateInFrame(text: String, paint: Paint, frame: MultiRect, fixOffset: Boolean = false) {
    save()
    val bounds = DrawableFont(paint.typeface).boundsOf(text, RENDER_FONT_SIZE, alignment = paint.textAlign)
    val scale = frame.width / bounds.width
    translate(frame.left, frame.top)
    scale(scale, scale)
    // Shifts by the measured bounds' origin so the text's box, not its baseline origin, starts at
    // the frame corner.
    if (fixOffset) {
        translate(-bounds.left, -bounds.top)
    }
    val originalTextSize = paint.textSize
    paint.textSize = RENDER_FONT_SIZE
    drawText(text, 0f, 0f, paint)
    paint.textSize = originalTextSize
    restore()
}
