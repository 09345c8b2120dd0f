package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * Drawn behind the rows of a text design, in destination pixels. The insets are relative to the
 * width, as in the layout; the seeded random gives the same picture on every draw.
 */
interface TextDesignBackground {
    fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, color: Int, pseudoRandom: PseudoRandom)
}
