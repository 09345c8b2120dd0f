package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.roundToInt

/**
 * Limits drawing to a part of the viewport with the GL scissor test.
 */
class GlClearScissor : GlObject() {

    private val visible = MultiRect.permanent()
    private val region = MultiRect.permanent()
    private var hasRect = false

    /**
     * @param visibleRect the part that may be drawn, in world coordinates.
     * @param region the part of the world that fills the viewport.
     */
    fun set(visibleRect: MultiRect, region: MultiRect): GlClearScissor {
        visible.set(visibleRect)
        this.region.set(region)
        hasRect = true
        return this
    }

    fun enable() {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        if (hasRect) {
            val scaleX = viewport[2] / region.width()
            val scaleY = viewport[3] / region.height()
            val left = ((visible.left - region.left) * scaleX).roundToInt()
            val right = ((visible.right - region.left) * scaleX).roundToInt()
            // Window coordinates count from the bottom.
            val bottom = ((region.bottom - visible.bottom) * scaleY).roundToInt()
            val top = ((region.bottom - visible.top) * scaleY).roundToInt()
            GLES20.glScissor(viewport[0] + left, viewport[1] + bottom, right - left, top - bottom)
        } else {
            GLES20.glScissor(viewport[0], viewport[1], viewport[2], viewport[3])
        }
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }

    override fun onRelease() {}

    companion object {
        /**
         * Clears the whole viewport with the color.
         */
        @JvmStatic
        fun viewPortClear(r: Float, g: Float, b: Float, a: Float) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
            GLES20.glClearColor(r, g, b, a)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }
}
