/*
 * Lays out a celebration text design. The first line goes through TextDesignMasked's row builder,
 * which picks one of the two celebrate forms returned by rowTypes. Every later line becomes a
 * plain single row. layoutRows lets the superclass build all rows first; then, if
 * decorationsVisible is true, it lays out one ornament image row as wide as the text area and
 * returns it ahead of the rows. The ornament picker is added to seedPool, like the row-type picker
 * in TextDesignMasked.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * The first row cut out of a celebration banderole, the others plain, below an ornament.
 */
open class TextDesignCelebrate : TextDesignMasked {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        relativeLineSpacing = 0.03f
        // The insets are relative to the width: for a 1000-wide text area they are 50 at the top
        // and bottom and 100 on the left and right.
        relativeInsets.apply {
            top = 0.05f
            left = 0.1f
            bottom = 0.05f
            right = 0.1f
        }
    }

    /**
     * Read once per layoutRows call; a subclass returning false gets the rows without the ornament
     * and makes no ornament draw.
     */
    protected open val decorationsVisible: Boolean
        get() = true

    private val pseudoRandomImage = PseudoListRandom { ORNAMENTS } alsoAddTo seedPool

    /**
     * The masked builder picks between these two forms, but only for row 0, since later rows never
     * reach it.
     */
    override fun rowTypes(words: Words): List<RowType> = listOf(RowType.celebrate1, RowType.celebrate2)

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Only row 0 takes the masked path, so only it draws a row type and may have its font
        // replaced by a banderole's font; later rows keep the attributes they were given.
        return if (index == 0) {
            super.randomLayoutRow(words, index, width, attributes)
        } else {
            TextDesignRowSingle(words, width, attributes)
        }
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        val rows = super.layoutRows(lines, width)
        if (!decorationsVisible) return rows
        // The ornament is picked after the rows, so their draws are the same with or without it.
        val ornament = TextDesignRowSingleImage(width, RELATIVE_ORNAMENT_HEIGHT * width, pseudoRandomImage.get(), true)
        // The ornament's height is RELATIVE_ORNAMENT_HEIGHT times width; for width 600 that is
        // 0.15 × 600 = 90.
        ornament.layout()
        // The ornament is first in the returned list, ahead of every text row.
        return listOf(ornament) + rows
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_celebrate"

        private const val RELATIVE_ORNAMENT_HEIGHT = 0.15f

        private val ORNAMENTS = listOf(
            TextDesignRowSingleImage.celebrate1,
            TextDesignRowSingleImage.celebrate2,
            TextDesignRowSingleImage.celebrate3
        )

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_rasa_500",
                "imgly_font_petit_formal_script"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrate> {
            override fun createFromParcel(source: Parcel): TextDesignCelebrate = TextDesignCelebrate(source)
            override fun newArray(size: Int): Array<TextDesignCelebrate?> = arrayOfNulls(size)
        }
    }
}
