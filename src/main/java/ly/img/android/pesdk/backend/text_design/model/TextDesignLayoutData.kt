/*
 * Bundles the laid-out parts of a text design and computes its total size; spacing and insets are
 * kept as fractions of width, so each read of size rescales them with the current values.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignLayoutData(
    internal val text: String,
    internal val lines: ArrayList<Words>,
    internal val relativeInsets: MultiRect,
    internal var relativeLineSpacing: Float,
    internal val rows: List<TextDesignRow>,
    internal var background: TextDesignBackground?,
    private val width: Float
) {

    /**
     * Width stays as given; height is the row heights plus one spacing per gap between rows plus
     * the top and bottom insets. For example, rows of 10, 10 and 10 with spacing 0.1, width 100
     * and insets of 0.05 give 30 + 20 + 10 = 60.
     */
    internal val size: SizeValue
        get() {
            val continueLineBreaks = rows.size - 1
            var height = rows.map { it.size.height }.sum()

            // Add line spacing
            height += continueLineBreaks * relativeLineSpacing * width

            // Add insets scaled to current width
            val repeatInsets = RectF(
                relativeInsets.left * width,
                relativeInsets.top * width,
                relativeInsets.right * width,
                relativeInsets.bottom * width
            )

            height += repeatInsets.top + repeatInsets.bottom

            return SizeValue(width, height)
        }
}
