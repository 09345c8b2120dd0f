/*
 * Draws a crop mask around the fitted crop rect on top of the source texture. doOperation returns
 * the source unchanged unless three conditions hold: the aspect config uses a masked crop, the
 * mask is being exported or the request is a preview, and the transform is not in edit mode.
 * Otherwise it takes the crop rect's center and a radius of half its shorter side minus half a
 * pixel. It then renders through GlProgramCropMask into a frame buffer texture that is kept across
 * calls, using the crop mask color as the background.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_TEXTURE_WRAP_S

import kotlin.math.min

import ly.img.android.opengl.programs.GlProgramCropMask
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxCropMaskOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val cropMaskProgram: GlProgramCropMask by SetupInit { GlProgramCropMask() }

    /**
     * Both settings are resolved from the state handler on first use and cached by lazy.
     */
    private val transformSettings: TransformSettings by lazy { stateHandlerResolve() }
    private val showState: EditorShowState by lazy { stateHandlerResolve() }

    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GL_LINEAR, GL_TEXTURE_WRAP_S)
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: Requested): GlTexture {
        val requestRoot = Request.generateSourceRequest(requested)
        val bitmapTextureRoot = requestSourceAsTexture(requestRoot)
        // The request is recycled right away, because only the texture is needed from here on.
        requestRoot.recycle()

        val aspectConfig = transformSettings.aspectConfig
        // For example, a masked crop that is not exported during a final render returns the
        // source. In edit mode the source is always returned, whatever the other flags are.
        if (!aspectConfig.isMaskedCrop || !(aspectConfig.shouldExportCropMask() || requested.isPreviewMode) || transformSettings.isInEditMode) {
            return bitmapTextureRoot
        }

        // The center and radius come from this rect, which is fitted to the request's
        // transformation.
        val rect = transformSettings.obtainFitRect(requested.transformation)
        // A MultiRect holding the editor's image rect. It is recycled after drawing, which still
        // happens when drawing threw, because those exceptions are caught.
        val openGlImageRect = MultiRect.obtain(showState.imageRectF)

        // This is fixed at 1, so the gradient size passed to the shader works out to 1 / 1 = 1.
        val imageExportFactor = 1.0f

        val centerX = rect.centerX()
        val centerY = rect.centerY()

        // An 800 x 600 rect gives 600 / 2 - 0.5 = 299.5.
        val size = min(rect.width, rect.height) / 2 - 0.5f

        val frameBufferTexture = frameBufferTexture
        frameBufferTexture.changeSize(bitmapTextureRoot)
        try {
            frameBufferTexture.startRecord(true)
            // Switches the program's input mode depending on whether the source is an external
            // texture.
            cropMaskProgram.setUseDynamicInput(bitmapTextureRoot.isExternalTexture)
            createCropMaskCall(
                requested.region,
                openGlImageRect,
                frameBufferTexture.width,
                frameBufferTexture.height,
                centerX,
                centerY,
                imageExportFactor,
                size,
                bitmapTextureRoot
            )
        } catch (e: Exception) {
            // Exceptions are printed and not rethrown, and recording is always stopped.
            e.printStackTrace()
        } finally {
            frameBufferTexture.stopRecord()
        }

        openGlImageRect.recycle()

        // The frame buffer is returned even if drawing failed.
        return frameBufferTexture
    }

    /**
     * Binds the program, sets every uniform from the arguments and the transform settings, and
     * then draws the input texture into the frame buffer. The method records inside its own
     * try/finally, so recording is stopped even if a uniform call throws.
     */
    private fun createCropMaskCall(
        // Currently focused region, usually the whole image
        requestedRegion: MultiRect,
        // Size of the matching, world coordinates rectangle
        requestedViewPort: MultiRect,
        // Size of the current frame buffer
        frameBufferWidth: Int,
        frameBufferHeight: Int,
        // Center of the fitted crop rect
        centerX: Float,
        centerY: Float,
        maxScale: Float,
        // Radius of the mask
        size: Float,
        // Input texture
        bitmapTextureRoot: GlTexture
    ) {

        val frameBufferTexture = frameBufferTexture
        try {
            frameBufferTexture.startRecord(true)
            cropMaskProgram.use()
            // Maps the requested region onto the world-coordinate viewport rect, for a frame
            // buffer of the given size.
            cropMaskProgram.setChunkWorldCords(
                requestedRegion,
                requestedViewPort,
                frameBufferWidth,
                frameBufferHeight,
            )

            // The crop mask color from the transform settings is used as the shader's background
            // color.
            cropMaskProgram.setUniformBgColor(transformSettings.cropMaskColor)
            cropMaskProgram.setUniformTexSize(
                frameBufferTexture.width,
                frameBufferTexture.height
            )

            cropMaskProgram.setUniformSize(size)
            // The gradient size is the reciprocal of maxScale, so a maxScale of 2 would give 0.5.
            cropMaskProgram.setUniformGradientSize(1.0f / maxScale)
            cropMaskProgram.setUniformStartPosition(centerX, centerY)

            // The source texture is bound last, just before the draw call.
            cropMaskProgram.setUniformImage(bitmapTextureRoot)
            cropMaskProgram.blitToViewPort()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.stopRecord()
        }
    }
}
