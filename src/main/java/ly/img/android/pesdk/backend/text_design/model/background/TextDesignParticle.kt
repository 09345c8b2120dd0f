/*
 * Wraps a particle's frame, derives an inner content rect and tests particles for overlap.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class TextDesignParticle(
    val frame: MultiRect
) {
    val contentFrame: MultiRect get() {
        // Shrinks by 10% of the frame width on every side, so width 50 gives 5. Each read returns
        // a newly obtained rect.
        val inset = frame.width * 0.1f
        return MultiRect.obtain(frame)
                        .also {
                            it.top += inset
                            it.left += inset
                            it.right -= inset
                            it.bottom -= inset
                        }
    }

    internal fun intersect(particle: TextDesignParticle): Boolean {
        // RectF.intersect also shrinks this frame to the overlap when it returns true.
        return this.frame.intersect(particle.frame as RectF)
    }
}
