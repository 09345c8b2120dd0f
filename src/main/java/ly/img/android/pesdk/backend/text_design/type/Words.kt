package ly.img.android.pesdk.backend.text_design.type

import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * A class for splitting a text into words and removing some.
 */
class Words: ArrayList<String> {
    constructor():super()

    constructor(initialCapacity:Int):super(initialCapacity)

    constructor( c: Collection<String>):super(c)

    /**
     * init is called in index order, from 0 until size.
     */
    constructor(size:Int, init:(Int) -> String): super(size){
        repeat(size){
            add(init(it))
        }
    }

    /** The number of words**/
    override val size: Int
        get() {
            return super.size
        }

    /** Returns true, if [this] contains the specified [element].**/
    override operator fun contains(element: String): Boolean {
        return super.contains(element)
    }

    /**Returns the index of the first occurrence of specified [element] in the list, or -1 if the specified
    [element] is not contained in the list**/
    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    /**Returns the index of the last occurrence of specified [element] in the list, or -1 if the specified
    [element] is not contained in the list**/
    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    /** * Removes the word from the list. */
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    /** * Removes the word at the given [index] in the list. */
    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }

    /** Splits the text at whitespaces and adds the resulting words to the list.
    Empty words are skipped. */
    fun splitIntoWords(text: String){
        // Splits on single spaces only. Runs of spaces yield empty strings that the filter drops,
        // while tabs and newlines stay inside words.
        addAll(text.split(" ").filter { it != " " && it != "" })
    }

    /** Returns the sum of the number of characters of each word.
    To get the whole text length, you must consider the number of whitespaces between the words as well.
    The total length is [countNumberOfCharacters] + [Words.size] - 1. */
    fun countNumberOfCharacters(): Int{
        // For ["ab", "cde"] this is 5, and "ab cde" has 5 + 2 - 1 = 6 characters. An empty list
        // gives 0, not -1.
        var accumulator = 0
        for(word in this) {
            accumulator += word.length
        }

        return accumulator
    }

    /** Joins all [Words] with the given [separator]. */
    fun joined(separator: String): String {
        return this.joinToString(separator)
    }
    /** Evenly distributes a list of words to [numberOfLines] and adds them to a string separated by whitespaces.*/
    fun joined(numberOfLines:Int= 1): List<String> {
        // numberOfLines must be at least 1. Zero fails with division by zero below, and a negative
        // value fails in the ArrayList constructor.
        val lines: MutableList<String> = ArrayList(numberOfLines)
        val numberOfWords = size
        val minimalNumberOfWordsPerLine = numberOfWords / numberOfLines
        // Extra words go to the first lines, so 7 words on 3 lines gives 3, 2, 2. With fewer words
        // than lines the trailing lines are empty strings, e.g. 2 words on 3 lines gives 1, 1, 0.
        val numberOfLinesWithExtraWord = numberOfWords % numberOfLines

        var lineStartPos = 0

        for (currentLineIndex in 0 until numberOfLines) {
            var line = ""
            val numberOfWordsInThisLine = if (currentLineIndex < numberOfLinesWithExtraWord)
                minimalNumberOfWordsPerLine + 1 else minimalNumberOfWordsPerLine
            // The per-line counts sum to numberOfWords, so the last line ends exactly at the end
            // of the list.
            val lineEndPos: Int = butMax(
                lineStartPos + numberOfWordsInThisLine,
                numberOfWords
            )

            for (nextWordPos in lineStartPos until lineEndPos) {
                // The first word of a line gets no leading space.
                line = if (nextWordPos == lineStartPos) line + this[nextWordPos] else "$line " + this[nextWordPos]
            }

            lineStartPos = lineEndPos
            lines.add(line)
        }

        return lines
    }

    /** Copies the [Words] and returns a new list in which all words are converted to lowercase. */
    fun copyInLowerCase(): Words {
        // toLowerCase and toUpperCase without a locale follow the device default locale, so
        // results can differ between devices, e.g. the Turkish dotted i.
        return Words(size){ this[it].toLowerCase() }
    }

    /** Copies the [Words] and returns a new list in which all words are converted to uppercase. */
    fun copyInUpperCase(): Words {
        return Words(size){ this[it].toUpperCase() }
    }

}
