/*
 * Draws a background from up to four decorative images, one in each inset strip (top, left, right,
 * bottom) around the text, all tinted with one color. render turns the relative insets into pixels
 * by the width, then for each image present it fits one pooled rect to the full frame and trims it
 * to that side's strip. Each image is drawn centered in its strip. A strip's thickness is its
 * inset times its fill rate. The left and right strips span the full height, so they overlap the
 * top and bottom strips at the corners. The companion holds four ready-made variants.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * A null image leaves that side empty. A fill rate below 1 shortens the strip from the inner side,
 * keeping it flush with the frame's outer edge.
 */
class TextDesignEqualWidthBackground(
    val topImage: ImageSource? = null,
    val leftImage: ImageSource? = null,
    val rightImage: ImageSource? = null,
    val bottomImage: ImageSource? = null,
    /** Fraction of the top inset covered by the top image **/
    val topImageFillRate: Float = 1f,
    /** Fraction of the left inset covered by the left image **/
    val leftImageFillRate: Float = 1f,
    /** Fraction of the right inset covered by the right image **/
    val rightImageFillRate: Float = 1f,
    /** Fraction of the bottom inset covered by the bottom image **/
    val bottomImageFillRate: Float = 1f
) : TextDesignBackground {

    override fun render(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        color: Int,
        pseudoRandom: PseudoRandom
    ) {
        // The insets are relative to width for every side, matching how the layout data scales
        // them.
        val insets = MultiRect.obtain(relativeInsets).scaleSize(size.width)
        val frame = MultiRect.obtain(0f, 0f, size.width, size.height)

        // Tints the shared paint once, so every image drawn below gets the same color.
        paint.setTintColorFilter(color)
        // One rect serves all four strips; each block first resets it to the frame, so no trim
        // from an earlier strip carries over.
        val rectDummy = MultiRect.obtain()
        topImage?.let {
            canvas.drawImage(
                it,
                rectDummy.apply {
                    set(frame)
                    // The top strip covers the full width down from the top edge. For example, an
                    // inset of 100 with rate 0.8 gives a strip 80 px tall.
                    bottom = frame.top + insets.top * topImageFillRate
                },
                paint,
                ImageDrawMode.CENTER
            )
        }
        leftImage?.let {
            canvas.drawImage(
                it,
                rectDummy.apply {
                    set(frame)
                    right = frame.left + insets.left * leftImageFillRate
                },
                paint,
                ImageDrawMode.CENTER
            )
        }
        rightImage?.let {
            canvas.drawImage(
                it,
                rectDummy.apply {
                    set(frame)
                    // The right strip is measured inward from the right edge. For example, width
                    // 500, inset 50 and rate 0.6 give left = 470.
                    left = frame.right - insets.right * rightImageFillRate
                },
                paint,
                ImageDrawMode.CENTER
            )
        }
        bottomImage?.let {
            canvas.drawImage(
                it,
                rectDummy.apply {
                    set(frame)
                    top = frame.bottom - insets.bottom * bottomImageFillRate
                },
                paint,
                ImageDrawMode.CENTER
            )
        }
        // Returns the three obtained rects to the pool; they must not be touched after this.
        insets.recycle()
        frame.recycle()
        rectDummy.recycle()
    }

    /**
     * Built on first render and reused by later renders of this instance. NONE means the lazy
     * setup takes no lock. Bitmap filtering smooths the scaled images.
     */
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
    }

    companion object {
        /**
         * The first and fourth variants fill all four sides, with left and right sharing one
         * image. The second leaves the top empty, and the third draws only the top and bottom.
         */
        val backgrounds = arrayOf(
            TextDesignEqualWidthBackground(
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
                0.8f, 0.6f, 0.6f, 0.8f
            ),
            TextDesignEqualWidthBackground(
                leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
                rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
                leftImageFillRate = 0.6f,
                rightImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f
            ),
            TextDesignEqualWidthBackground(
                topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
                bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
                topImageFillRate = 0.6f,
                bottomImageFillRate = 0.6f
            ),
            TextDesignEqualWidthBackground(
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
                ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
                0.1f, 0.6f, 0.6f, 0.6f
            )
        )
    }
}
