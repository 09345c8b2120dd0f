/*
 * Applies the sharpness adjustment as a GL pass. The source texture is requested at the requested
 * size, and if sharpness is not zero it is drawn through the sharpness program into a frame buffer
 * texture sized to the source. That frame buffer texture is returned. With sharpness zero the
 * source is passed on untouched.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxSharpnessOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val sharpnessProgram by SetupInit { GlProgramSharpness() }
    /**
     * The frame buffer is reused on every call and set to linear filtering.
     */
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }

    private val adjustmentSettings by lazy { stateHandlerResolve<ColorAdjustmentSettings>() }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Sharpens the source texture into a frame buffer texture.
     * When the sharpness is 0 the source texture is returned unchanged.
     *
     * @return Gpu texture as a result of this operation.
     */
    override fun doOperation(requested: Requested): GlTexture {
        val request = Request.generateSourceRequest(requested)
        val resultTexture = requestSourceAsTexture(request)
        request.recycle()

        if (adjustmentSettings.sharpness == 0f) {
            return resultTexture
        }

        // Resizes the target to the source texture before recording, so the output matches the
        // input size.
        frameBufferTexture.changeSize(resultTexture)
        try {
            frameBufferTexture.startRecord(true)

            sharpnessProgram.run {
                use()
                setUniformImage(resultTexture)
                // Passes the size of one pixel in texture units. For a 1000 by 500 request this is
                // 0.001 by 0.002.
                setUniformPixelDimension(1f / requested.width, 1f / requested.height)
                setUniformSharpness(adjustmentSettings.sharpness)

                blitToViewPort()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.stopRecord()
        }
        return frameBufferTexture
    }

}
