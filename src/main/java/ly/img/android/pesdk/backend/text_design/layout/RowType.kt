package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole

/**
 * The form behind a masked row: a banderole image, or else a shape that the row draws itself.
 * Insets are relative to the row width.
 */
enum class RowType(internal val banderole: TextDesignBanderole? = null, private val relativeInsets: FloatArray = floatArrayOf(0.05f, 0.03f, 0.05f, 0.03f)) {
    rectangle(TextDesignBanderole.rectangle),
    badge(TextDesignBanderole.small),
    celebrate1(TextDesignBanderole.celebrate1),
    celebrate2(TextDesignBanderole.celebrate2),
    // The bigger bottom inset leaves room for the tail.
    speechBubble(relativeInsets = floatArrayOf(0.06f, 0.03f, 0.06f, 0.1f)),
    speechBubbleComic(relativeInsets = floatArrayOf(0.06f, 0.03f, 0.06f, 0.1f)),
    watercolor1(relativeInsets = floatArrayOf(0.12f, 0.06f, 0.12f, 0.06f)),
    watercolor2(relativeInsets = floatArrayOf(0.08f, 0.05f, 0.08f, 0.05f)),
    watercolor3(relativeInsets = floatArrayOf(0.06f, 0.07f, 0.06f, 0.07f));

    /**
     * The space between the form's edges and the text, for a row of the given width.
     */
    fun insets(width: Float): MultiRect = banderole?.insets(width)
        ?: MultiRect.obtain(relativeInsets[0], relativeInsets[1], relativeInsets[2], relativeInsets[3]).scaleSize(width)
}
