/*
 * Defines a preset of the equal-width design that keeps its upper-case rows, 0.15 insets and
 * random background. It switches to two heavy display fonts and narrows the line spacing to 0.01.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * Equal width in fat fonts, set closer together.
 */
open class TextDesignEqualWidthFat : TextDesignEqualWidth {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        // The init block runs after TextDesignEqualWidth's init block, so 0.01 replaces its 0.02
        // for every constructor.
        relativeLineSpacing = 0.01f
    }

    companion object {
        @JvmField
        var ID = "imgly_text_design_equal_width_fat"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_ultra",
                "imgly_font_bungee_inline"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidthFat> {
            override fun createFromParcel(source: Parcel): TextDesignEqualWidthFat = TextDesignEqualWidthFat(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> = arrayOfNulls(size)
        }
    }
}
