package ly.img.android.opengl.canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A rect that also knows where it lies on the background texture ("a_backgroundTexCoord"), so
 * layer programs can blend with what is below them.
 */
open class GlLayerRect : GlRect(false) {

    init {
        backgroundTextureCords = FloatArray(8)
    }

    /**
     * @param rect the layer rect, mapped by the transformation (if any).
     * @param backgroundRegion the part of the world the background texture covers.
     */
    fun setBackgroundTexture(rect: MultiRect, transformation: Transformation?, backgroundRegion: MultiRect) {
        val data = obtainCorners(rect, transformation)
        normalizeToTextureCords(data, backgroundRegion)
        System.arraycopy(data, 0, backgroundTextureCords!!, 0, 8)
    }
}
