package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ScaleXSpan
import kotlin.LazyThreadSafetyMode

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.config.FontAsset

class DrawableFont(val font:Typeface) {
    constructor(font:FontAsset) : this(font.typeface)


    /**
     * Every boundsOf call reuses and overwrites this path, so its contents are only valid until
     * the next call.
     */
    val dummyMeasurePath by lazy(mode = LazyThreadSafetyMode.NONE) { Path() }
    /**
     * All measuring methods share this one TextPaint and overwrite its textSize, and some its
     * textAlign, before use. With LazyThreadSafetyMode.NONE and this shared state, only one thread
     * may use an instance at a time.
     */
    val paint by lazy(mode = LazyThreadSafetyMode.NONE) {
        TextPaint().apply {
            typeface = font
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
        }
    }

    /** Returns the full [Paint.FontMetrics] of this font.

     */
    fun fontMetrics( fontSize: Float): Paint.FontMetrics {
        paint.textSize = fontSize
        // boundsOf may leave another alignment on the shared paint, so alignment is reset before
        // reading the metrics.
        paint.textAlign = Paint.Align.LEFT
        return paint.fontMetrics
    }

    /** Create a new [TextPaint] that can be configured with a lambda.
     */
    inline fun createTextPaint(crossinline params: Paint.() -> Unit = {}): TextPaint {
        return TextPaint().apply {
            typeface = font
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
            params()
        }
    }

    /** Returns the [Rect] that bounds the given [str] with [fontSize].
     *
     *  Warning: the result might not be the optimal bounds!
     *  */
    fun approximatelyBoundsOf( str: String, fontSize: Float , destinationRect: Rect = RectRecycler.obtain()): Rect {
        paint.textSize = fontSize
        paint.getTextBounds(str, 0, str.length, destinationRect)
        // Restores left alignment for later users of the shared paint.
        paint.textAlign = Paint.Align.LEFT
        return destinationRect
    }

    /** Returns the [MultiRect] that bounds the given [str] with [fontSize], [lineSpacing] and [alignment].
     *
     *  Might be slow! For quick approx instead of [boundsOf] use [approximatelyBoundsOf]
     * */
    fun boundsOf(
            str: String,
            fontSize: Float,
            destinationRect: MultiRect = MultiRect.obtain(),
            lineSpacing: Float = 1f, alignment: Paint.Align = Paint.Align.LEFT): MultiRect {
        paint.textSize = fontSize
        paint.textAlign = alignment
        // The path is laid out at origin 0,0 on the baseline. The bounds' top is therefore
        // negative above the baseline, and with CENTER or RIGHT alignment left is negative too.
        paint.getTextPath(str, 0, str.length, 0f, 0f, dummyMeasurePath)
        // Exact bounds follow the glyph outlines, which makes this slower than
        // approximatelyBoundsOf.
        dummyMeasurePath.computeBounds( destinationRect, true)
        if (lineSpacing != 1f) {
            // Only height is scaled, e.g. 40 at lineSpacing 1.5 becomes 60. Width is untouched.
            destinationRect.height *= lineSpacing
        }
        return destinationRect
    }

    /** Returns the width that the given string would be if it was drawn on a canvas with the given text size.
     *
     * @param str that you want to measure
     *
     * @see [Paint.measureText]
     */
    fun widthOf(str: String, size: Float): Float {
        paint.textSize = size
        return paint.measureText(str)
    }

    companion object {
        /** Make letter spacing possible be adding non breaking spaces which have reduced space between them
         *
         * @param letterSpace defines the new space. 1f is normal spacing.
         * */
        @JvmStatic
        fun letterSpaceSpanable(text: CharSequence, letterSpace: Float): Spannable {
            // A SpannableStringBuilder argument is changed in place and returned. Any other text
            // is copied first.
            val sb = (text as? SpannableStringBuilder) ?: SpannableStringBuilder(text)
            // Unicode number is: nbsp = "\u00A0";  thin_space = "\u2009";  hair_space = "\u200A";
            for (pos in (sb.length-1) downTo  1) {
                // The ScaleXSpan covers only the inserted space, so letterSpace scales its width,
                // e.g. 0.5 gives half a space.
                sb.insert(pos, NON_BREAKING_SPACE)
                        .setSpan(ScaleXSpan(letterSpace),
                                pos, pos + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return sb
        }

        const val NON_BREAKING_SPACE = "\u00A0"
    }
}
