package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface

/**
 * An external texture that a producer (a decoder) draws into through a Surface.
 * invalidateSurface() marks a new frame; the GL thread latches it in updateTexture().
 */
open class GlSurfaceTexture @JvmOverloads constructor(
    sizeX: Int = 1,
    sizeY: Int = 1
) : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES), AsyncTextureInterface {

    override var textureWidth: Int = sizeX
    override var textureHeight: Int = sizeY
    override val isExternalTexture: Boolean get() = true

    var surfaceTexture: SurfaceTexture? = null
        private set
    private var surface: Surface? = null

    @Volatile
    private var frameWaiting = false

    /**
     * True once the texture (and its surface) exists in the GL context.
     */
    val isAttached: Boolean
        get() = textureHandle != -1

    /**
     * The size of the frames the producer draws.
     */
    fun setSize(width: Int, height: Int) {
        textureWidth = width
        textureHeight = height
        surfaceTexture?.setDefaultBufferSize(width, height)
    }

    override fun onAttach(handle: Int) {
        surfaceTexture = SurfaceTexture(handle).apply { setDefaultBufferSize(textureWidth, textureHeight) }
        surface = Surface(surfaceTexture)
    }

    /**
     * The surface to draw into; null until the texture is attached on the GL thread.
     */
    fun getSurface(): Surface? = surface

    /**
     * Called by the producer when it has drawn a new frame.
     */
    fun invalidateSurface() {
        frameWaiting = true
    }

    override fun updateTexture(): Boolean {
        attach()
        if (frameWaiting) {
            frameWaiting = false
            surfaceTexture?.updateTexImage()
            textureChanged()
        }
        return surfaceTexture != null
    }

    override fun onRelease() {
        super.onRelease()
        surface?.release()
        surfaceTexture?.release()
        surface = null
        surfaceTexture = null
    }
}
