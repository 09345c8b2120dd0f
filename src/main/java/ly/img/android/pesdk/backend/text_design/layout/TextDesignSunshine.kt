/*
 * Lays out text in upper case, picks each row's font by how many characters the row holds, and may
 * turn at most one text row into a row flanked by a pair of decorative images. It then adds a
 * decorative image row above and below all rows. generateLayoutData clears the one-image-row flag
 * before delegating to the parent, and modifiedLines records the line count. randomLayoutRow reads
 * both, so it relies on both calls coming earlier in the same layout pass. Every random choice
 * comes from a generator registered in seedPool.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSunshine : TextDesign {
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        // Rows get no relative insets on any side, and the line spacing is one thirtieth in
        // relative units.
        relativeLineSpacing = 1 / 30f
        relativeInsets.apply {
            top = 0f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    /**
     * When a subclass returns false, layoutRows returns the parent's rows without the top and
     * bottom image rows.
     */
    protected open val decorationsVisible: Boolean
        get() = true
    /**
     * When true, randomLayoutRow never makes an image row for the first or last line.
     */
    protected open val decorativeRowsInTheMiddleOnly: Boolean
        get() = false
    /**
     * Gives the height of the top and bottom image rows as a fraction of the width; with a width
     * of 320 they are 20 high.
     */
    protected var relativeFormHeight: Float = RELATIVE_FORM_HEIGHT

    /**
     * Only a false result, together with the other checks in randomLayoutRow, produces an image
     * row; true always gives a plain row.
     */
    val pseudoRandomUseImageRow = PseudoBoolRandom() alsoAddTo seedPool
    /**
     * Picks the shape of the top and bottom rows from DECORATIVES.
     */
    private val pseudoRandomRowType = PseudoListRandom { DECORATIVES } alsoAddTo seedPool
    /**
     * Yields 0 or 1 and selects one of the two image pairs in getRandomDecoratorImages.
     */
    private val pseudoRandomLineDecorativeType = PseudoRangeRandom { 0..1 } alsoAddTo seedPool

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel): TextDesignSunshine = TextDesignSunshine(source)
            override fun newArray(size: Int): Array<TextDesignSunshine?> = arrayOfNulls(size)
        }

        @JvmField
        var ID = "imgly_text_design_sunshine"
        private var RELATIVE_FORM_HEIGHT = 1 / 16f

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )

        /**
         * fontForRow uses this list as the only allowed fonts for rows with exactly 4 characters.
         */
        private val INVALID_FONTS_IF_LESS_THEN_5_CHARS = listOf(
                "imgly_font_montserrat_light"
        )

        /**
         * fontForRow uses this list as the only allowed fonts for rows with 0 to 3 characters.
         */
        private val INVALID_FONTS_IF_LESS_THEN_4_CHARS = listOf(
                "imgly_font_montserrat_light",
                "imgly_font_wolesbro"
        )

        internal val DECORATIVES = listOf(
                TextDesignRowSingleImage.decorative1,
                TextDesignRowSingleImage.decorative2,
                TextDesignRowSingleImage.decorative3,
                TextDesignRowSingleImage.decorative4
        )
    }

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Keeps a layout to at most one image row.
     */
    private var decorativeRowCreated: Boolean = false

    private var lineCount = 0

    /**
     * With the default fonts, a 3-character row keeps wolesbro, wolesbro and montserrat_light, so
     * index 4 gives 4 % 3 = 1, which is wolesbro. A 4-character row keeps only montserrat_light.
     */
    override fun fontForRow(index: Int, words: Words): FontAsset {
        val countWords = words.countNumberOfCharacters()
        val useableFonts = when (countWords) {
            in 0..3 -> fonts.filter { INVALID_FONTS_IF_LESS_THEN_4_CHARS.contains(it.id) }
            4 -> fonts.filter { INVALID_FONTS_IF_LESS_THEN_5_CHARS.contains(it.id) }
            else -> fonts.asList()
        }

        return useableFonts[index % useableFonts.size]
    }

    /**
     * The parent's modification runs first, and its result is then upper-cased.
     */
    override fun modifiedText(inputText: String): String = super.modifiedText(inputText).toUpperCase()

    override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        // Lines pass through unchanged; the count lets randomLayoutRow spot the last line.
        lineCount = inputLines.size
        return inputLines
    }

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Clearing the flag lets each new layout create its own single image row.
        decorativeRowCreated = false
        return super.generateLayoutData(text, width)
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        var lineWords = words
        // The row's case follows its font: permanent marker gets upper case and wolesbro gets
        // lower case.
        when (attributes.font.id) {
            "imgly_font_permanent_marker" -> lineWords = words.copyInUpperCase()
            "imgly_font_wolesbro" -> lineWords = words.copyInLowerCase()
            else -> {
                // content must stay unchanged
            }
        }

        // With lineCount 3, indices 0 and 2 are excluded and only index 1 can become an image row.
        val omitImageRow = decorativeRowsInTheMiddleOnly && (index == 0 || index == lineCount - 1)

        // Drawn on every call, even when an image row is already ruled out, so each row consumes
        // one value.
        val useImageRow = pseudoRandomUseImageRow.get()
        return if (!useImageRow && !decorativeRowCreated && !omitImageRow) {
            decorativeRowCreated = true
            val (imgA, imgB) = getRandomDecoratorImages()
            TextDesignRowImage(lineWords, width, attributes, imgA, imgB)
        } else {
            TextDesignRowSingle(lineWords, width, attributes)
        }
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        val layoutElements = super.layoutRows(lines, width).toMutableList()

        if (!decorationsVisible)
            return layoutElements

        // The first draw sets the top row and the second sets the bottom row; neither draw happens
        // when decorations are hidden.
        val firstRowType = pseudoRandomRowType.get()
        val lastRowType = pseudoRandomRowType.get()
        layoutElements.add(0, TextDesignRowSingleImage(width, relativeFormHeight * width, firstRowType).also {
            it.layout()
        })
        layoutElements.add(TextDesignRowSingleImage(width, relativeFormHeight * width, lastRowType).also {
            it.layout()
        })

        return layoutElements
    }

    protected open fun getRandomDecoratorImages(): Array<ImageSource> {
        // The range is 0..1, so the else branch only completes the when.
        val imageSources = when (pseudoRandomLineDecorativeType.get()) {
            0 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
            )
            1 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
            )
            else -> throw RuntimeException("RandomOutOfRange")
        }
        return imageSources
    }
}
