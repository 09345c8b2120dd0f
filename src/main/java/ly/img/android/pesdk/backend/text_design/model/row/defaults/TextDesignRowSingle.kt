/*
 * Lays out all words as one line stretched to the full text frame width, with imageInsets adding
 * space above and below the measured text.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRowSingle(words: Words, width: Float, attributes: TextDesignAttributes) :
    TextDesignRow(words, width, attributes) {

    /**
     * Zero by default, so the row height equals the scaled text height unless a subclass sets
     * insets.
     */
    protected var imageInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

    override fun calculateLayoutElements(): MutableList<TextDesignElement> {
        // Empty words or an empty joined line yield no elements and leave size.height unchanged.
        val line = words.joined(1).firstOrNull() ?: ""
        if (line.isEmpty()) {
            return arrayListOf()
        }

        val lineBounding = DrawableFont(attributes.font).boundsOf(
            line,
            RENDER_FONT_SIZE
        )

        // Scales the bounds measured at RENDER_FONT_SIZE so their width matches the frame, e.g.
        // 2000x800 in a frame 500 wide scales by 0.25 to 500x200.
        lineBounding.scaleSize(textFrame.width() / lineBounding.width)
        size.height = lineBounding.height + imageInsets.top + imageInsets.bottom

        // Copies textFrame, which now reflects the new height, then shifts it down by the top
        // inset.
        val textArea = MultiRect.obtain(textFrame).apply {
            height = size.height
            offset(0f, imageInsets.top)
        }

        return arrayListOf(
            TextDesignElement(
                line,
                textArea,
                attributes.font,
                fixOffset = true
            )
        )
    }

    companion object {
        const val RENDER_FONT_SIZE = 1000f
    }
}
