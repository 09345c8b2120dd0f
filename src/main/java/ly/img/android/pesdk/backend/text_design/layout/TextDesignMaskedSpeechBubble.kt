/*
 * Sets each row inside the outline of a speech bubble instead of cutting it out of a filled form.
 * isMasked is false, so TextDesignRowMasked strokes the bubble and draws the text normally.
 * rowTypes gives only the speech bubble form, so every row gets one.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Each row in the outline of a speech bubble.
 */
open class TextDesignMaskedSpeechBubble : TextDesignMasked {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * False makes the row stroke its form with a width of 4% of the frame height, inset so the
     * stroke stays inside the frame. The text is drawn without DST_OUT, so it shows in the text
     * colour rather than as a hole.
     */
    override val isMasked: Boolean
        get() = false

    /**
     * The rounded bubble: TextDesignRowMasked gives it a corner radius of a quarter of the body
     * height and puts its tail near the left.
     */
    override fun rowTypes(words: Words): List<RowType> = listOf(RowType.speechBubble)

    companion object {
        @JvmField
        var ID = "imgly_text_design_masked_speech_bubble"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_handycheera_regular",
                "imgly_font_galano_grotesque_bold"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedSpeechBubble = TextDesignMaskedSpeechBubble(source)
            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> = arrayOfNulls(size)
        }
    }
}
