/*
 * Lays out upper-case rows framed by a background drawn in insets of 0.15 of the width on every
 * side. For a 1000-wide text area, that leaves 150 on each side for the frame. The background is
 * not stored. Each read of background draws one entry of
 * TextDesignEqualWidthBackground.backgrounds from a picker added to seedPool, so the frame follows
 * the same seeded draws as the rest of the layout. Row building itself is inherited from
 * TextDesign.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground

/**
 * Upper-case rows of one width, framed by one of the equal-width backgrounds in the insets.
 */
open class TextDesignEqualWidth : TextDesign {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        relativeLineSpacing = 0.02f
        relativeInsets.apply {
            top = 0.15f
            left = 0.15f
            bottom = 0.15f
            right = 0.15f
        }
    }

    /**
     * The lambda supplies the array at each draw; adding the picker to seedPool puts it under the
     * design's seed.
     */
    private val pseudoRandomBackground = PseudoArrayRandom { TextDesignEqualWidthBackground.backgrounds } alsoAddTo seedPool

    // Every read draws a background; a layout reads it once.
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackground.get()

    /**
     * Upper-cases the text only after the superclass has applied its own changes; toUpperCase
     * without an argument uses the default locale.
     */
    override fun modifiedText(inputText: String): String = super.modifiedText(inputText).toUpperCase()

    companion object {
        @JvmField
        var ID = "imgly_text_design_equal_width"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_abril_fatface_regular",
                "imgly_font_amberlight",
                "imgly_font_summer_font_light"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidth> {
            override fun createFromParcel(source: Parcel): TextDesignEqualWidth = TextDesignEqualWidth(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
        }
    }
}
