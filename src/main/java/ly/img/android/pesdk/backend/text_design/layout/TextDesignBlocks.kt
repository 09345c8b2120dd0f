/*
 * Lays out upper-cased text as rows that all share one font, chosen from three default font
 * identifiers. A row with at least TextDesignRowTriple.NUMBER_OF_ROWS words may become a
 * TextDesignRowTriple in a randomly drawn orientation; otherwise it becomes a TextDesignRowSingle.
 * Both random sources are added to seedPool, and each row is laid out right after it is built.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Upper-case blocks in one font: a row of three or more words may stack them in two columns.
 */
open class TextDesignBlocks : TextDesign {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * This block runs after the super constructor in every constructor, including the Parcel one.
     */
    init {
        relativeLineSpacing = 0.02f
        relativeInsets.apply {
            top = 0.05f
            left = 0.05f
            bottom = 0.05f
            right = 0.05f
        }
    }

    private val pseudoRandomUseTriple = PseudoBoolRandom() alsoAddTo seedPool
    private val pseudoRandomOrientation = PseudoArrayRandom { TextDesignRowTriple.Orientation.values() } alsoAddTo seedPool

    /**
     * The base modification runs first, then upper-casing with the default locale.
     */
    override fun modifiedText(inputText: String): String = super.modifiedText(inputText).toUpperCase()

    /**
     * One font, drawn once, for all rows of a layout.
     */
    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // With no lines, an empty Words stands in for row 0, and the mapped result is empty.
        val font = fontForRow(0, lines.firstOrNull() ?: Words())
        return lines.mapIndexed { index, words ->
            randomLayoutRow(words, index, width, TextDesignAttributes(font)).apply { layout() }
        }
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // The draw happens only for rows that can be split into three lines.
        return if (words.size >= TextDesignRowTriple.NUMBER_OF_ROWS && pseudoRandomUseTriple.get()) {
            // The orientation is drawn only for rows that take the triple, so short rows consume
            // no values from either generator.
            TextDesignRowTriple(words, width, attributes, pseudoRandomOrientation.get())
        } else {
            TextDesignRowSingle(words, width, attributes)
        }
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_blocks"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold",
                "imgly_font_panton_black_caps",
                "imgly_font_galano_grotesque_bold"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel): TextDesignBlocks = TextDesignBlocks(source)
            override fun newArray(size: Int): Array<TextDesignBlocks?> = arrayOfNulls(size)
        }
    }
}
