/*
 * Makes the celebration design without its ornament: the first row is still cut out of a celebrate
 * form and later rows stay plain, but decorationsVisible is false. The font list also pairs two
 * weights of one face rather than a script font.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * Celebrate without the ornament.
 */
open class TextDesignCelebrateSimple : TextDesignCelebrate {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Because this is false, TextDesignCelebrate.layoutRows returns the rows unchanged and never
     * draws from its ornament picker.
     */
    override val decorationsVisible: Boolean
        get() = false

    companion object {
        @JvmField
        var ID = "imgly_text_design_celebrate_simple"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_rasa_500",
                "imgly_font_rasa_regular"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel): TextDesignCelebrateSimple = TextDesignCelebrateSimple(source)
            override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> = arrayOfNulls(size)
        }
    }
}
