/*
 * Applies a clarity adjustment to the source image of a render request. doOperation fetches the
 * source as a texture and returns it as is when clarity is zero. Otherwise it draws the source
 * with GlProgramClarity into a frame buffer texture and returns that texture. The same frame
 * buffer is kept across calls. The shader receives the clarity value, the size of one pixel and a
 * color matrix whose saturation and contrast shifts both scale with the clarity value.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20.GL_LINEAR

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils

class RoxClarityOperation(

) : RoxGlOperation() {


    private val clarityProgram: GlProgramClarity by SetupInit { GlProgramClarity() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GL_LINEAR)
        }
    }

    /**
     * Resolved from the state handler on first access and cached after that.
     */
    private val adjustmentSettings: ColorAdjustmentSettings by lazy { stateHandlerResolve() }


    //region Operators Overrides
    override val estimatedMemoryConsumptionFactor: Float = 1f
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: Requested): GlTexture {
        val requestRoot = Request.generateSourceRequest(requested)
        val textureRoot = requestSourceAsTexture(requestRoot)
        // The request is recycled as soon as the texture is obtained and is not used afterwards.
        requestRoot.recycle()

        // This is an exact comparison, so any nonzero clarity, however small, goes through the
        // shader.
        if (adjustmentSettings.clarity == 0f) {
            return textureRoot
        }

        val targetTexture = frameBufferTexture
        // The target is resized to the source texture before recording starts.
        targetTexture.changeSize(textureRoot)

        // Exceptions thrown while drawing are printed and swallowed. The finally block always ends
        // recording, and the frame buffer is still returned.
        try {
            targetTexture.startRecord(true)
            createClarityCall(textureRoot, requested)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            targetTexture.stopRecord()
        }

        return frameBufferTexture
    }
    //endregion
    //region Program Calls

    private val colorMatrix = ColorMatrix()

    private fun createClarityCall(
        textureRoot: GlTexture,
        requested: Requested
    ) {

        val clarityIntensity = adjustmentSettings.clarity

        clarityProgram.use()

        clarityProgram.setUniformImage(textureRoot)
        // This is one pixel in texture coordinates; a 1000 px wide request gives 0.001.
        clarityProgram.setUniformPixelDimension(1f / requested.width, 1f / requested.height)
        clarityProgram.setUniformClarity(clarityIntensity)

        // The matrix is a shared field, so it is reset to stop the previous call's factors from
        // stacking up.
        colorMatrix.reset()
        // Saturation is applied first, then contrast. With a clarity of 0.5, saturation gets -0.15
        // and contrast gets 0.05.
        colorMatrix.postConcat(ColorMatrixUtils.generateSaturationMatrix(-0.3f * clarityIntensity))
        colorMatrix.postConcat(ColorMatrixUtils.generateContrastMatrix(0.1f * clarityIntensity))
        clarityProgram.setAndroidColorMatrix(colorMatrix)

        clarityProgram.blitToViewPort()
    }
    //endregion

}
