package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import android.graphics.Paint

import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Upper-case rows, each cut out of a form of one of its [rowTypes].
 */
open class TextDesignMasked : TextDesign {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        relativeLineSpacing = 0.02f
    }

    /** Whether the text is cut out of the form, or drawn inside its outline. */
    open val isMasked: Boolean
        get() = true

    open fun alignment(): Paint.Align = Paint.Align.LEFT

    /** The forms a row of these words may get; one is drawn per row. */
    open fun rowTypes(words: Words): List<RowType> = listOf(RowType.rectangle)

    private val pseudoRandomRowType = PseudoRandom() alsoAddTo seedPool

    override fun modifiedText(inputText: String): String = super.modifiedText(inputText).toUpperCase()

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        val rowType = pseudoRandomRowType.pickNext(rowTypes(words))
        // A banderole brings its own font, where this design has it.
        rowType.banderole?.let { banderole ->
            fonts.firstOrNull { it.id == banderole.fontId }?.let { attributes.font = it }
        }
        attributes.alignment = alignment()
        return TextDesignRowMasked(words, width, attributes, rowType, isMasked)
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_masked"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMasked> {
            override fun createFromParcel(source: Parcel): TextDesignMasked = TextDesignMasked(source)
            override fun newArray(size: Int): Array<TextDesignMasked?> = arrayOfNulls(size)
        }
    }
}
