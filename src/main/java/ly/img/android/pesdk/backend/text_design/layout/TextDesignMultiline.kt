/*
 * Lays out text as left-aligned single rows that share one font and one scale factor. Tabs become
 * spaces, and text containing a newline keeps each typed line, dropping empty ones. layoutRows
 * measures every line at RENDER_FONT_SIZE, scales so the widest line fills the width, and gives
 * each row its own scaled width.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Left-aligned lines in one font and one text size: the widest line spans the width. Typed line
 * breaks are kept.
 */
open class TextDesignMultiline : TextDesign {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        relativeLineSpacing = 0.03f
        relativeInsets.apply {
            top = 0.05f
            left = 0.05f
            bottom = 0.05f
            right = 0.05f
        }
    }

    /**
     * Only tabs are replaced, and the superclass's modifiedText is not called, so the text keeps
     * its case and newlines for validTextLines.
     */
    override fun modifiedText(inputText: String): String = inputText.replace('\t', ' ')

    override fun validTextLines(text: String): ArrayList<Words> {
        // Without a newline, the superclass decides how the text is split into lines.
        if ('\n' !in text) return super.validTextLines(text)
        // Each typed line becomes one Words list; lines that give no words, such as blank lines
        // between paragraphs, are filtered out.
        return text.split('\n')
            .map { line -> Words().apply { splitIntoWords(line) } }
            .filterTo(arrayListOf()) { it.isNotEmpty() }
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // The font is chosen once, from row 0 and the first line, and reused for every row; with
        // no lines, an empty Words stands in for the first line.
        val font = fontForRow(0, lines.firstOrNull() ?: Words())
        val drawableFont = DrawableFont(font)
        // Each line is measured at RENDER_FONT_SIZE with its words joined by single spaces.
        val lineWidths = lines.map { drawableFont.boundsOf(it.joined(" "), TextDesignRow.RENDER_FONT_SIZE).width }
        // Each row is as wide as its line at the text size that fits the widest line into width.
        val scale = width / (lineWidths.maxOrNull() ?: 1f)
        // Example: measured widths 200 and 400 with width 800 give scale 2, so the rows are 400
        // and 800 wide. With no lines, the scale falls back to width / 1 and no rows are returned.
        return lines.mapIndexed { index, words ->
            TextDesignRowSingle(words, lineWidths[index] * scale, TextDesignAttributes(font)).apply { layout() }
        }
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_multiline"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_montserrat_light",
                "imgly_font_handycheera_regular",
                "imgly_font_summer_font_light"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMultiline> {
            override fun createFromParcel(source: Parcel): TextDesignMultiline = TextDesignMultiline(source)
            override fun newArray(size: Int): Array<TextDesignMultiline?> = arrayOfNulls(size)
        }
    }
}
