/*
 * Defines a masked text design whose every row is cut out of the badge form. All other behaviour
 * comes from TextDesignMasked: upper-case text, left alignment, masking and the 0.02 line spacing.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Masked rows on a badge.
 */
open class TextDesignMaskedBadge : TextDesignMasked {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * With a one-element list, the masked row builder's pick always lands on RowType.badge,
     * whatever the seed.
     */
    override fun rowTypes(words: Words): List<RowType> = listOf(RowType.badge)

    companion object {
        @JvmField
        var ID = "imgly_text_design_masked_badge"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedBadge = TextDesignMaskedBadge(source)
            override fun newArray(size: Int): Array<TextDesignMaskedBadge?> = arrayOfNulls(size)
        }
    }
}
