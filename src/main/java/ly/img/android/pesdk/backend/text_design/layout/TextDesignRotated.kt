/*
 * Defines a rotated text design that upper-cases its text, lays each block out as a single row
 * sheared by a fixed angle, and frames the result with two form rows. layoutRows first gets the
 * regular rows from the superclass. It then takes a form type from a pseudo-random source
 * registered in seedPool for a row placed above them, and takes another for a row placed below.
 * Line spacing is small, and only the top has an inset.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A text design layout
 */
open class TextDesignRotated : TextDesign {

    /**
     * Initialise a text design
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Initialise a text design
     */
    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    constructor(parcel: Parcel) : super(parcel)

    init {
        // 0.05f / 6f is about 0.0083.
        relativeLineSpacing = 0.05f / 6f
        relativeInsets.apply {
            setTop(0.1f)
            setLeft(0f)
            setBottom(0f)
            setRight(0f)
        }
    }

    /**
     * Draws from every FormType value, so adding a FormType widens the choice.
     */
    private var pseudoRandomRowType: PseudoArrayRandom<TextDesignRowForm.FormType> =
            PseudoArrayRandom { TextDesignRowForm.FormType.values() }.alsoAddTo(seedPool)

    override fun modifiedText(inputText: String): String {
        // toUpperCase uses the default locale, so the result can depend on the device locale.
        return super.modifiedText(inputText).toUpperCase()
    }

    /**
     * Create a row with simple text layout
     */
    override fun randomLayoutRow(words: Words, blockIndex: Int, totalSpace: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words, totalSpace, attributes).apply {
            // Qualified with the class name so it uses the companion constant of -0.1f, the same
            // slant that layoutRows gives the form rows.
            shearingAngle = TextDesignRotated.shearingAngle
        }
    }

    /**
     * Overwrites the default line layout logic
     *
     * @param blocks the text rows / blocks
     * @param totalSpace the space to use
     * @return the list of [TextDesignRow]
     */
    override fun layoutRows(blocks: ArrayList<Words>, totalSpace: Float): MutableList<TextDesignRow> {
        // Copied into a mutable list so that form rows can be inserted at both ends.
        val layoutElements = super.layoutRows(blocks, totalSpace).toMutableList()
        // Fixed height of each form row, independent of totalSpace.
        val insertRowHeight = 30f

        // Add Top Form Row
        pseudoRandomRowType.get().let {
            val rowType = it
            TextDesignRowForm(totalSpace, insertRowHeight, shearingAngle, rowType).apply {
                layout()
                // Index 0 places this form row before all text rows.
                layoutElements.add(0, this)
            }
        }

        // Add Bottom Form Row
        pseudoRandomRowType.get().let {
            val rowType = it
            TextDesignRowForm(totalSpace, insertRowHeight, shearingAngle, rowType).apply {
                layout()
                // Appended after the last text row. The top type is taken before this one, so
                // swapping the two blocks changes which drawn type lands at which end.
                layoutElements.add(this)
            }
        }

        return layoutElements
    }

    companion object {
        /**
         * Negative shear shared by the text rows and the form rows.
         */
        const val shearingAngle = -0.1f

        /**
         * The id of this element
         */
        @JvmField
        var ID = "imgly_text_design_rotated"

        /**
         * Default font identifiers of this instance
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_campton_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignRotated> = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel): TextDesignRotated = TextDesignRotated(source)

            override fun newArray(size: Int): Array<TextDesignRotated?> = arrayOfNulls(size)
        }
    }
}
