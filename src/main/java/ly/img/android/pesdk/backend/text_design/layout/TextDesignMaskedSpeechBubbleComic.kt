/*
 * Sets each row inside the outline of a comic speech bubble. It inherits isMasked false from the
 * speech bubble design, so the text is drawn inside a stroked outline. Only the form and the fonts
 * change.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Each row in the outline of a square comic speech bubble.
 */
open class TextDesignMaskedSpeechBubbleComic : TextDesignMaskedSpeechBubble {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * For this form, TextDesignRowMasked draws the body with a zero corner radius and places the
     * tail 30% of the width in from the right edge.
     */
    override fun rowTypes(words: Words): List<RowType> = listOf(RowType.speechBubbleComic)

    companion object {
        @JvmField
        var ID = "imgly_text_design_masked_speech_bubble_comic"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_bungee_inline",
                "imgly_font_permanent_marker"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedSpeechBubbleComic = TextDesignMaskedSpeechBubbleComic(source)
            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubbleComic?> = arrayOfNulls(size)
        }
    }
}
