/*
 * Scatters non-overlapping particle images around a text design's content area and draws them
 * tinted onto a canvas. render works in a square grid of PRECISION units. It shrinks that grid by
 * the insets to get the content rect, then places random frames until enough fit outside the
 * content and apart from each other, or the tries run out. Kept frames are scaled to pixels, drawn
 * with a random image and alpha, and returned to the MultiRect pool.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

open class TextDesignParticlesBackground(
    private val images: List<ImageSource>,
    private val relativeParticleRadius: Float = 0.04f,
    private val maxParticleCount: Int = 50
) : TextDesignBackground {

    /**
     * Shared across render calls; tint and alpha are reset each time, and the lazy mode adds no
     * locking.
     */
    val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }


    override fun render(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        color: Int,
        pseudoRandom: PseudoRandom
    ) {
        // pickNext below needs at least one image to choose from.
        if (images.isEmpty()) {
            throw RuntimeException("Images are empty!")
        }
        val precision = PRECISION.toFloat()


        // Example: a left inset of 0.1 moves left to 100; vertical insets also scale by
        // size.aspect(), like the y radius below.
        val contentRect = MultiRect.obtain(0f, 0f, precision, precision).apply {
            top += (relativeInsets.top * precision * size.aspect()).roundToInt()
            left += (relativeInsets.left * precision).roundToInt()
            right -= (relativeInsets.right * precision).roundToInt()
            bottom -= (relativeInsets.bottom * precision * size.aspect()).roundToInt()
        }

        val particleList = arrayListOf<TextDesignParticle>()
        var particleCount = 0
        var tryCount = 0
        // MAX_TRIES limits the placement attempts for all particles together
        while (particleCount < maxParticleCount && tryCount++ < MAX_TRIES) {
            // Example: radius 0.04 gives xOffset 40 and, at aspect 0.5, yOffset 20, so centres
            // fall in 40..960 by 20..980.
            val xOffset = (relativeParticleRadius * precision).roundToInt()
            val yOffset = (relativeParticleRadius * precision * size.aspect()).roundToInt()
            val minX = xOffset
            val maxX = precision.toInt() - xOffset
            val minY = yOffset
            val maxY = precision.toInt() - yOffset
            val mX = pseudoRandom.next(minX..maxX)
            val mY = pseudoRandom.next(minY..maxY)
            val frame = MultiRect.obtain(
                (mX - xOffset).toFloat(),
                (mY - yOffset).toFloat(),
                (mX + xOffset).toFloat(),
                (mY + yOffset).toFloat()
            )
            // A candidate is kept only if it reports no intersection with the content rect or any
            // kept particle; otherwise its pooled frame is released at once.
            if (!frame.intersect(contentRect) && hasNoCollision(
                    particleList,
                    frame
                )
            ) {
                particleList.add(TextDesignParticle(frame))
                particleCount++
            } else {
                frame.recycle()
            }
        }
        contentRect.recycle()
        paint.setTintColorFilter(color)

        canvas.save()
        particleList.forEach { background ->
            val particleImage = pseudoRandom.pickNext(images)
            paint.alpha = pseudoRandom.next(140..230)
            // Maps grid units back to pixels: at width 500, x from 40 to 120 becomes 20 to 60.
            val scaledRect = background.contentFrame.scaleSize(
                size.width / precision,
                size.height / precision
            )
            canvas.drawImage(
                particleImage,
                scaledRect,
                paint,
                ImageDrawMode.FIT
            )
            scaledRect.recycle()
            // Kept frames are released only here because the collision checks used them until
            // placement ended.
            background.frame.recycle()
        }
        canvas.restore()
    }

    /**
     * Stops at the first overlap; with an empty list the first candidate only has to avoid the
     * content rect.
     */
    private fun hasNoCollision(
        areas: List<TextDesignParticle>,
        frame: MultiRect
    ): Boolean {
        for (area in areas) {
            if (frame.intersect(area.frame)) return false
        }
        return true
    }

    companion object {
        const val PRECISION: Int = 1_000
        const val MAX_TRIES: Int = 1_000
    }
}
