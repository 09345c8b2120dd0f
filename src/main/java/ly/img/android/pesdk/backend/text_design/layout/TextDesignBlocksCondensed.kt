/*
 * Defines a blocks text design preset that differs from TextDesignBlocks only in its default
 * fonts, two condensed faces, and a tighter line spacing; all row layout is inherited. The
 * no-argument constructor passes ID and those fonts on, and CREATOR rebuilds an instance through
 * the Parcel constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * Blocks in condensed fonts, set closer together.
 */
open class TextDesignBlocksCondensed : TextDesignBlocks {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        // The init block runs after the superclass constructor in every constructor, including the
        // Parcel one, so this 0.01 replaces any spacing set there.
        relativeLineSpacing = 0.01f
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_blocks_condensed"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_ostrich_sans_heavy",
                "imgly_font_panton_black_italic_caps"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksCondensed> {
            override fun createFromParcel(source: Parcel): TextDesignBlocksCondensed = TextDesignBlocksCondensed(source)
            override fun newArray(size: Int): Array<TextDesignBlocksCondensed?> = arrayOfNulls(size)
        }
    }
}
