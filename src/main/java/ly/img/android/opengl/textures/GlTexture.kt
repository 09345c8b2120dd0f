package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlObject

/**
 * A GL texture. Its handle is made on attach() in the current GL context and forgotten when the
 * context is released; changeCount grows with each content change so users can tell a new frame.
 */
abstract class GlTexture @JvmOverloads constructor(
    @JvmField val textureTarget: Int = GLES20.GL_TEXTURE_2D
) : GlObject() {

    var textureHandle: Int = -1
        protected set

    var changeCount: Long = 0L
        private set

    @JvmField protected var downScaleFiltering = GLES20.GL_LINEAR
    @JvmField protected var upScaleFiltering = GLES20.GL_LINEAR
    @JvmField protected var horizontalWrap = GLES20.GL_CLAMP_TO_EDGE
    @JvmField protected var verticalWrap = GLES20.GL_CLAMP_TO_EDGE

    abstract val textureWidth: Int
    abstract val textureHeight: Int

    /**
     * True for external textures (camera, video), which need samplerExternalOES in shaders.
     */
    abstract val isExternalTexture: Boolean

    val width: Int get() = textureWidth
    val height: Int get() = textureHeight

    /**
     * Called after the texture handle was made and bound.
     */
    protected abstract fun onAttach(handle: Int)

    /**
     * @param filtering filter for both directions; a mipmap filter is used for minification only.
     */
    @JvmOverloads
    fun setBehave(filtering: Int, wrap: Int = GLES20.GL_CLAMP_TO_EDGE) {
        val magnification = when (filtering) {
            GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_NEAREST -> GLES20.GL_LINEAR
            GLES20.GL_NEAREST_MIPMAP_LINEAR, GLES20.GL_NEAREST_MIPMAP_NEAREST -> GLES20.GL_NEAREST
            else -> filtering
        }
        setBehave(filtering, magnification, wrap, wrap)
    }

    fun setBehave(downScaleFiltering: Int, upScaleFiltering: Int, wrap: Int) {
        setBehave(downScaleFiltering, upScaleFiltering, wrap, wrap)
    }

    fun setBehave(downScaleFiltering: Int, upScaleFiltering: Int, horizontalWrap: Int, verticalWrap: Int) {
        this.downScaleFiltering = downScaleFiltering
        this.upScaleFiltering = upScaleFiltering
        this.horizontalWrap = horizontalWrap
        this.verticalWrap = verticalWrap
        if (textureHandle != -1) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            applyBehave()
        }
    }

    private fun applyBehave() {
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, downScaleFiltering)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, upScaleFiltering)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, horizontalWrap)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, verticalWrap)
    }

    protected val isMipMapFiltering: Boolean
        get() = downScaleFiltering != GLES20.GL_LINEAR && downScaleFiltering != GLES20.GL_NEAREST

    /**
     * Makes the texture handle if there is none yet.
     */
    fun attach() {
        if (textureHandle == -1) {
            val handles = IntArray(1)
            GLES20.glGenTextures(1, handles, 0)
            textureHandle = handles[0]
            GLES20.glBindTexture(textureTarget, textureHandle)
            applyBehave()
            onAttach(textureHandle)
        }
    }

    /**
     * Marks the content as changed.
     */
    fun textureChanged() {
        changeCount++
    }

    /**
     * Binds this texture to the texture unit and points the sampler uniform at it.
     *
     * @param uniformHandle the sampler uniform.
     * @param textureUnit GL_TEXTURE0, GL_TEXTURE1, ...
     */
    open fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        attach()
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(textureTarget, textureHandle)
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0)
    }

    override fun onRelease() {
        // The texture died with its context; only the handle is forgotten.
        textureHandle = -1
    }

    /**
     * Deletes the texture now, in the current GL context.
     */
    fun releaseTexture() {
        if (textureHandle != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
            textureHandle = -1
        }
    }

    companion object {
        private var maxSize = -1

        /**
         * The largest texture side the GL context allows (read once, 2048 if unknown).
         */
        @get:JvmName("maxTextureSizeValue")
        @JvmStatic
        val maxTextureSize: Int
            get() = getMaxTextureSize()

        @JvmStatic
        fun getMaxTextureSize(): Int {
            if (maxSize <= 0) {
                val values = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, values, 0)
                maxSize = values[0]
            }
            return if (maxSize > 0) maxSize else 2048
        }

        /**
         * The largest frame buffer side the GL context allows (2048 if unknown).
         */
        @JvmStatic
        val maxFrameBufferSize: Int
            get() {
                val values = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, values, 0)
                return if (values[0] > 0) values[0] else 2048
            }
    }
}
