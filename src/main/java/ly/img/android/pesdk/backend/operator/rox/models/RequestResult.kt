/*
 * Holds the output of a request as either a Bitmap or a GlTexture and converts lazily between the
 * two, caching the converted form. nativeType records which kind setResult or set supplied and
 * drives isEmpty; conversions leave it unchanged. Instances come from the companion pool.
 * onRecycle recycles the bitmap and drops the texture reference so the next user starts empty.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler

class RequestResult private constructor() : Recyclable, ResultI, SourceResultI {
    override var isDirtySource = true
    override var isComplete = true
    override var alsoRecyclable: Recyclable? = null

    override var nativeType: SourceResultI.Type = SourceResultI.Type.None
        private set

    /**
     * Counts only the bitmap, so a texture-only result reports 0 until asBitmap creates one.
     */
    override val byteSize: Int get() = bitmap?.byteCount ?: 0

    override fun hasResult(): Boolean = bitmap != null || glTexture != null

    private var glTexture: GlTexture? = null
    private var bitmap: Bitmap? = null

    /**
     * {@inheritDoc}
     */
    override fun setResult(result: Bitmap): ResultI {
        nativeType = SourceResultI.Type.Bitmap
        bitmap = result
        return this
    }

    /**
     * {@inheritDoc}
     */
    override fun setResult(result: GlTexture): ResultI {
        nativeType = SourceResultI.Type.GlTexture
        glTexture = result
        return this
    }

    override fun onRecycle() {
        nativeType = SourceResultI.Type.None
        // Bitmap.recycle frees the pixel memory, so every holder of this bitmap loses it,
        // including instances filled through set. isDirtySource keeps its value.
        bitmap?.recycle()
        bitmap = null
        glTexture = null
        isComplete = true
    }

    /**
     * {@inheritDoc}
     */
    override fun asSourceResult(): SourceResultI = this

    /**
     * {@inheritDoc}
     */
    override fun asBitmap(): Bitmap {
        // Without a bitmap the texture is read back. A GlFrameBufferTexture is used directly; any
        // other texture is first copied into a new framebuffer texture of the same size. The
        // bitmap is cached, so later calls and byteSize see it. Throws when neither form is held.
        return bitmap ?: run {
            val texture = glTexture ?: throw RuntimeException("No result available")

            val frameBufferTexture = texture as? GlFrameBufferTexture
                ?: GlFrameBufferTexture(texture.textureWidth, texture.textureHeight).apply {
                    copyFrom(texture)
                }

            frameBufferTexture.copyToBitmap().also {
                bitmap = it
            }
        }
    }

    override fun asGlTexture(): GlTexture {
        // Without a texture the bitmap is wrapped in a new GlImageTexture, which is cached. Throws
        // when neither form is held.
        val glTexture = glTexture
        return if (glTexture != null) {
            glTexture
        } else {
            val imageTexture = GlImageTexture()
            val bitmap = bitmap ?: throw RuntimeException("No result available")
            imageTexture.setBitmap(bitmap)
            this.glTexture = imageTexture
            this.glTexture!!
        }
    }

    /**
     * Copies references, not content, so both instances share the same bitmap and texture.
     */
    fun set(requestResult: RequestResult) {
        isComplete = requestResult.isComplete
        isDirtySource = requestResult.isDirtySource
        nativeType = requestResult.nativeType
        glTexture = requestResult.glTexture
        bitmap = requestResult.bitmap
    }

    override fun recycle() {
        recycle(this)
    }

    /**
     * Depends on nativeType only. It is true after onRecycle and false after any setResult call.
     */
    val isEmpty: Boolean get() = nativeType == SourceResultI.Type.None

    override fun hashCode(): Int {
        // Uses only the bitmap, which equals also compares, so equal results hash alike.
        var result = bitmap?.hashCode() ?: 0
        result = 31 * result
        return result
    }

    /**
     * {@inheritDoc}
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false

        other as RequestResult

        if (glTexture != other.glTexture) return false
        if (bitmap != other.bitmap) return false
        if (nativeType != other.nativeType) return false

        return true
    }

    /**
     * {@inheritDoc}
     */
    protected fun finalize() {
        // Runs when the garbage collector reclaims an instance and passes it to
        // wastedObjectDetected.
        wastedObjectDetected(this)
    }

    companion object : Recycler<RequestResult>(30, { RequestResult() })
}
