/*
 * Fetches the source texture for the request and draws it once through the adjust program into a
 * frame buffer of the same size, which is returned as the result. Brightness, contrast, saturation
 * and exposure are combined into one Android ColorMatrix in that order before upload, and the
 * other settings go straight to uniforms. The finally block stops recording even when drawing
 * throws, so the frame buffer is closed before it is returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramAdjust
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils

/**
 * Draws the colour adjustments (brightness, contrast, saturation, exposure through the colour
 * matrix; shadows, highlights, whites, blacks, temperature, gamma as uniforms) over the source.
 * Clarity and sharpness are drawn by their own operations.
 */
class RoxAdjustOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val adjustProgram by SetupInit { GlProgramAdjust() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }

    private val adjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    /**
     * This is a field so that each frame rebuilds it in place instead of allocating a new matrix.
     */
    private val colorMatrix = ColorMatrix()

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: Requested): GlTexture {
        val request = Request.generateSourceRequest(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The request is recycled as soon as the source texture is obtained, because nothing below
        // reads it.
        request.recycle()

        frameBufferTexture.changeSize(sourceTexture)
        try {
            frameBufferTexture.startRecord(true)
            adjustProgram.run {
                setUseDynamicInput(sourceTexture.isExternalTexture)
                use()
                setUniformImage(sourceTexture)

                val settings = adjustmentSettings
                // The matrix is reused, so it is reset before concatenating.
                colorMatrix.reset()
                // postConcat applies each new matrix after the ones already in it, so brightness
                // acts first and exposure last.
                colorMatrix.postConcat(ColorMatrixUtils.generateBrightnessMatrix(settings.brightness))
                colorMatrix.postConcat(ColorMatrixUtils.generateContrastMatrix(settings.contrast))
                colorMatrix.postConcat(ColorMatrixUtils.generateSaturationMatrix(settings.saturation))
                // Exposure in stops: +1 doubles each channel.
                val exposure = Math.pow(2.0, settings.exposure.toDouble()).toFloat()
                // Only RGB is scaled and alpha keeps factor 1. For example, exposure -1 gives a
                // factor of 0.5 and exposure 0 gives 1.
                colorMatrix.postConcat(ColorMatrix().apply { setScale(exposure, exposure, exposure, 1f) })
                setAndroidColorMatrix(colorMatrix)

                setUniformShadows(settings.shadow)
                setUniformHighlights(settings.highlight)
                setUniformWhites(settings.whites)
                setUniformBlacks(settings.blacks)
                setUniformTemperature(settings.temperature)
                setUniformGamma(settings.gamma)
                blitToViewPort()
            }
        } catch (e: Exception) {
            // The exception is only printed, and the frame buffer is still returned with whatever
            // was drawn.
            e.printStackTrace()
        } finally {
            frameBufferTexture.stopRecord()
        }
        return frameBufferTexture
    }
}
