/*
 * Defines a blocks text design preset that swaps in three light fonts and otherwise keeps every
 * layout rule of TextDesignBlocks. The no-argument constructor reads ID and the font list, and
 * CREATOR restores an instance through the Parcel constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * Blocks in light fonts.
 */
open class TextDesignBlocksLight : TextDesignBlocks {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        var ID = "imgly_text_design_blocks_light"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_panton_light_caps",
                "imgly_font_panton_light_italic_caps",
                "imgly_font_montserrat_light"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel): TextDesignBlocksLight = TextDesignBlocksLight(source)
            override fun newArray(size: Int): Array<TextDesignBlocksLight?> = arrayOfNulls(size)
        }
    }
}
