/*
 * Turns input text into randomized line and row layout data. generateLayoutData replaces newlines
 * and tabs with spaces, splits the text into words, picks a line count and a random number of
 * words per line, merges lines under three characters into a neighbour, then builds one row per
 * line with a pseudo-randomly chosen font. setSeed gives every generator in seedPool the same
 * seed, so a given seed and text give a repeatable layout. A StateHandler must be bound before
 * fonts are first read, because the font list is loaded lazily from its AssetConfig.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.SeedRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import kotlin.math.ceil
import kotlin.math.sqrt

abstract class TextDesign : AbstractAsset, Parcelable {
    /**
     * Every subclass reports TextDesign itself as its config type.
     */
    override fun getConfigType(): Class<out AbstractAsset> = TextDesign::class.java

    protected open var background: TextDesignBackground? = null

    private var stateHandler: StateHandler? = null

    protected fun setStateHandler(stateHandler: StateHandler?) {
        this.stateHandler = stateHandler
    }

    protected fun getStateHandler(): StateHandler {
        return stateHandler ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    /**
     * Resolved once on first use without synchronization, so binding a different StateHandler
     * afterwards does not change it.
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        getStateHandler().getStateModel(AssetConfig::class.java)
    }

    protected var fontIdentifiers = listOf<String>()

    /**
     * An empty fontIdentifiers list keeps all font assets; otherwise only fonts whose identifier
     * is listed are kept.
     */
    protected open val fonts by lazy {
        assetConfig.getAssetList(FontAsset::class.java)
            .filter { fontIdentifiers.isEmpty() || fontIdentifiers.contains(it.identifier) }
            .toTypedArray()
    }

    protected val seedPool = HashSet<SeedRandom>()

    val pseudoFontRandom = PseudoArrayRandom { fonts }.alsoAddTo(seedPool)
    private val pseudoLineNumberRandom = PseudoRandom().alsoAddTo(seedPool)
    private val pseudoWordsPerLineRandom = PseudoRandom().alsoAddTo(seedPool)

    /**
     * Every generator gets the same seed, so two PseudoRandom instances here produce identical
     * sequences after this call.
     */
    fun setSeed(seed: Long) {
        for (seedRandom in seedPool) {
            seedRandom.seed = seed
        }
    }

    protected open fun fontForRow(index: Int, words: Words): FontAsset {
        return pseudoFontRandom.get()
    }

    /**
     * Insets are fractions of the layout width; generateLayoutData subtracts left and right from
     * the width to get the line width.
     */
    protected val relativeInsets: MultiRect = MultiRect.permanent(0.0f, 0.0f, 0.0f, 0.0f)
    protected var relativeLineSpacing: Float = 0f

    /**
     * Reads the list written by writeToParcel, after super has read its own fields; a null list
     * throws here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    protected open fun modifiedText(inputText: String): String = inputText
        .replace('\n', ' ')
        .replace('\t', ' ')

    /**
     * For 10 words the minimum is ceil(sqrt(10)) = 4 lines; the maximum is one word per line.
     */
    protected open fun minimumNumberOfLines(words: Words) = ceil(sqrt(words.size.toDouble())).toInt()
    protected open fun maximumNumberOfLines(words: Words) = words.size

    companion object {
        const val MIN_LINE_COUNT_OF_RANDOM = 4
        const val RANDOM_ADDITIONAL_LINE_PERCENTAGE = 0.4f
    }

    /**
     * Below 4 words the count is just the minimum; otherwise a random 0..k extra lines are added,
     * where k is min times 0.4 after butMin(1f), truncated. With 10 words, 4 times 0.4 is 1.6, so
     * if that passes butMin unchanged, k is 1 and the count is 4 or 5 before butMax with the word
     * count.
     */
    private fun calculatedNumberOfLines(words: Words): Int {
        val min = minimumNumberOfLines(words)
        return (
            if (words.size >= MIN_LINE_COUNT_OF_RANDOM) {
                min + pseudoLineNumberRandom.next(0..(min * RANDOM_ADDITIONAL_LINE_PERCENTAGE).butMin(1f).toInt())
            } else {
                min
            }
            )
            .butMax(maximumNumberOfLines(words))
    }

    private fun randomizedNumberOfWordsPerLine(numberOfLines: Int, numberOfWords: Int): IntArray {
        // Zero lines with zero words is allowed and yields an empty array.
        if (numberOfLines == 0 && numberOfWords > 0) throw IllegalArgumentException("zero lines by more then zero words")

        // Each line starts with one word, and each remaining word adds one to a random line; for 3
        // lines and 7 words, 4 words are scattered, so counts such as [3, 1, 3] are possible.
        val numberOfWordsPerLine = IntArray(numberOfLines) { 1 }

        for (index in numberOfLines until numberOfWords) {
            numberOfWordsPerLine[pseudoWordsPerLineRandom.next(numberOfLines)]++
        }
        return numberOfWordsPerLine
    }

    private fun textLines(
        words: Words,
        numberOfWordsPerLine: IntArray
    ): ArrayList<Words> {
        val wordLines = arrayListOf<Words>()
        var currentWordIndex = 0
        // Lines take consecutive slices of words; counts [2, 1] give words 0 to 1, then word 2.
        for (wordCount in numberOfWordsPerLine) {
            wordLines += Words(words
                .subList(currentWordIndex, (currentWordIndex + wordCount).butMax(words.size))
            )
            currentWordIndex += wordCount
        }
        return wordLines
    }

    private fun textLines(text: String): ArrayList<Words> {
        val words = Words()
        words.splitIntoWords(text)
        val numberOfLines = calculatedNumberOfLines(words)
        val numberOfWordsPerLine = randomizedNumberOfWordsPerLine(numberOfLines, words.size)
        return textLines(words, numberOfWordsPerLine)
    }

    /**
     * A short line is moved into whichever neighbour has fewer characters, a missing neighbour
     * counting as Int.MAX_VALUE and ties going to the next line, whose words are prepended. The
     * scan restarts each pass because a merged line can still be short; it stops when no short
     * line remains or one line is left.
     */
    protected open fun validTextLines(text: String): ArrayList<Words> {
        val lines = textLines(text)
        var indexOfLineWithLessThan3Chars: Int
        do {
            indexOfLineWithLessThan3Chars = lines.indexOfFirst { line ->
                line.countNumberOfCharacters() < 3
            }
            if (indexOfLineWithLessThan3Chars > -1) {
                val prevLine = lines.getOrNull(indexOfLineWithLessThan3Chars - 1)
                val nextLine = lines.getOrNull(indexOfLineWithLessThan3Chars + 1)
                val prevValue = prevLine?.countNumberOfCharacters() ?: Int.MAX_VALUE
                val nextValue = nextLine?.countNumberOfCharacters() ?: Int.MAX_VALUE
                if (prevValue < nextValue) {
                    prevLine?.addAll(lines.removeAt(indexOfLineWithLessThan3Chars))
                } else {
                    nextLine?.addAll(0, lines.removeAt(indexOfLineWithLessThan3Chars))
                }
            }
        } while (indexOfLineWithLessThan3Chars > -1 && lines.size > 1)
        return lines
    }

    /**
     * Hook for subclasses to alter the merged lines; returns them unchanged by default.
     */
    protected open fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    open fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        val modifiedText = modifiedText(text)
        val textLines = modifiedLines(validTextLines(modifiedText))
        // For width 1000 with left inset 0.1 and right inset 0.05, lines are laid out in 850.
        val lineWidth = width - relativeInsets.left * width - relativeInsets.right * width
        val rows = layoutRows(textLines, lineWidth)
        return TextDesignLayoutData(
            modifiedText,
            textLines,
            relativeInsets,
            relativeLineSpacing,
            rows,
            background,
            width
        )
    }

    /**
     * Rows are built in line order, so fontForRow draws fonts from pseudoFontRandom in that order,
     * and each row is laid out before the list is returned.
     */
    protected open fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        return lines.indices.map {
            randomLayoutRow(
                lines[it], it, width, attributes = TextDesignAttributes(
                    font = fontForRow(it, lines[it])
                )
            ).also(TextDesignRow::layout)
        }
    }

    protected open fun randomLayoutRow(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {
        // Default places all of a line's words in one single row.
        return TextDesignRowSingle(words, width, attributes)
    }

    /**
     * Written after the superclass fields, matching the order the Parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest?.writeStringList(fontIdentifiers)
    }
}
