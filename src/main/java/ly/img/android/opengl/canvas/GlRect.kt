package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A quad set from a rect: its corners are mapped by a transformation (if any) and placed
 * relative to a region, the stage or the current viewport.
 */
open class GlRect @JvmOverloads constructor(isStatic: Boolean = true) : GlShape(FILL_VIEWPORT_VERTICES_DATA, isStatic) {

    private val corners = FloatArray(8)

    protected fun obtainCorners(rect: MultiRect, transformation: Transformation?): FloatArray {
        corners[0] = rect.left; corners[1] = rect.top
        corners[2] = rect.left; corners[3] = rect.bottom
        corners[4] = rect.right; corners[5] = rect.top
        corners[6] = rect.right; corners[7] = rect.bottom
        transformation?.mapPoints(corners)
        return corners
    }

    /**
     * @param destination where to draw, in the coordinates of the region after the transformation.
     * @param region the part of the world that fills the viewport.
     */
    fun setShape(destination: MultiRect, transformation: Transformation?, region: MultiRect) {
        val data = obtainCorners(destination, transformation)
        normalizeToVertexCords(data, region)
        System.arraycopy(data, 0, positions, 0, 8)
    }

    /**
     * @param destination where to draw, in stage pixels.
     */
    fun setShape(destination: MultiRect, transformation: Transformation? = null, stageWidth: Int, stageHeight: Int) {
        val data = obtainCorners(destination, transformation)
        normalizeToVertexCords(data, stageWidth.toFloat(), stageHeight.toFloat())
        System.arraycopy(data, 0, positions, 0, 8)
    }

    /**
     * @param destination where to draw, in pixels of the current GL viewport once transformed.
     */
    @JvmOverloads
    fun setShapeInViewport(destination: MultiRect, transformation: Transformation? = null) {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        setShape(destination, transformation, viewport[2], viewport[3])
    }

    /**
     * Samples the given pixel rect of a texture of that size.
     */
    fun setTexture(source: MultiRect, textureWidth: Int, textureHeight: Int) {
        val data = obtainCorners(source, null)
        for (i in 0 until 4) {
            textureCords[i * 2] = data[i * 2] / textureWidth
            textureCords[i * 2 + 1] = data[i * 2 + 1] / textureHeight
        }
    }
}
