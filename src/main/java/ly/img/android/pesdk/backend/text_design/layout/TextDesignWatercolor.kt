/*
 * Sets up a masked speech-bubble design with centred text and three default font entries, in which
 * wolesbro appears twice. For any words, rowTypes returns the same three watercolor row types,
 * leaving the choice among them to the parent class.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignWatercolor : TextDesignMaskedSpeechBubble {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignWatercolor> {
            override fun createFromParcel(source: Parcel): TextDesignWatercolor = TextDesignWatercolor(source)
            override fun newArray(size: Int): Array<TextDesignWatercolor?> = arrayOfNulls(size)
        }
        @JvmField
        var ID = "imgly_text_design_watercolor"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro"
        )

        private val possibleRowTypes: List<RowType> = listOf(
                RowType.watercolor1,
                RowType.watercolor2,
                RowType.watercolor3
        )
    }

    /**
     * Every row is centred, whatever its row type.
     */
    override fun alignment(): Paint.Align = Paint.Align.CENTER

    constructor(): this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * The words are ignored; the same list is returned for any input.
     */
    override fun rowTypes(words: Words): List<RowType> = possibleRowTypes

    /**
     * Always true, so this design is masked.
     */
    override val isMasked: Boolean
        get() = true
}
