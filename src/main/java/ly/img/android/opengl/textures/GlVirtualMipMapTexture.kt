package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler

/**
 * A mip map made of up to MAX_LOD_COUNT frame buffers, each a level of detail (lod) of a
 * virtualWidth x virtualHeight image at half the size of the one before, padded by some pixels.
 * lodRectValues holds per lod: width, height, padding and twice the padding. Programs bind all
 * levels at once (a sampler array) and pick the level in the shader.
 */
class GlVirtualMipMapTexture : GlTexture(GLES20.GL_TEXTURE_2D) {

    enum class VirtualTextureType {
        /**
         * Each level is its own texture; the shader chooses between them.
         */
        TEXTURE_CHOICE
    }

    var offset = 0
    var lodSteps = 0
    var lodCount = 1
    var samplingX = 1f
    var samplingY = 1f
    var virtualWidth = 1
    var virtualHeight = 1

    val lodRectValues = IntArray(MAX_LOD_COUNT * 4)

    val frameBuffers: Array<GlTexture> = Array(MAX_LOD_COUNT) { GlFrameBufferTexture() }

    /**
     * Fills a level's frame buffer: enable with copyProgram, bind the source, draw.
     */
    val mipMapShape: GlShape by lazy { GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true) }
    val copyProgram: GlProgramShapeDraw by lazy { GlProgramShapeDraw() }

    override val textureWidth: Int get() = virtualWidth
    override val textureHeight: Int get() = virtualHeight
    override val isExternalTexture: Boolean get() = false

    override fun onAttach(handle: Int) {}

    /**
     * Binds the first lodCount levels to the texture units from textureUnit on and points the
     * sampler array uniform at them.
     */
    override fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        val units = IntArray(lodCount)
        for (lod in 0 until lodCount) {
            val texture = frameBuffers[lod]
            texture.attach()
            GLES20.glActiveTexture(textureUnit + lod)
            GLES20.glBindTexture(texture.textureTarget, texture.textureHandle)
            units[lod] = textureUnit - GLES20.GL_TEXTURE0 + lod
        }
        GLES20.glUniform1iv(uniformHandle, lodCount, units, 0)
    }

    /**
     * lodRectValues as floats, for a vec4 array uniform.
     */
    fun lodRectsAsFloats(): FloatArray = FloatArray(lodRectValues.size) { lodRectValues[it].toFloat() }

    /**
     * What one level's render step covers: its size, padding (pixels and relative) and source
     * region.
     */
    class StepInfo private constructor() : Recyclable {
        override var alsoRecyclable: Recyclable? = null
        var xRes = 0
        var yRes = 0
        var offsetTop = 0
        var offsetLeft = 0
        var offsetRight = 0
        var offsetBottom = 0
        var sourceSample = 1
        var relativeOffsetTop = 0f
        var relativeOffsetLeft = 0f
        var relativeOffsetRight = 0f
        var relativeOffsetBottom = 0f
        val region: MultiRect = MultiRect.permanent()

        override fun recycle() {
            Companion.recycle(this)
        }

        override fun onRecycle() {
            xRes = 0
            yRes = 0
            offsetTop = 0
            offsetLeft = 0
            offsetRight = 0
            offsetBottom = 0
            sourceSample = 1
            relativeOffsetTop = 0f
            relativeOffsetLeft = 0f
            relativeOffsetRight = 0f
            relativeOffsetBottom = 0f
            region.reset()
        }

        companion object : Recycler<StepInfo>(10, { StepInfo() })
    }

    companion object {
        const val MAX_LOD_COUNT = 8
    }
}
