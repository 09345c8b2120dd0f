package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAssetHatch
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone
import ly.img.android.pesdk.backend.opengl.programs.GlProgramHatch
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.MathUtils

/**
 * Draws the source through the chosen filter: a LUT filter through the 3D LUT program, a duotone
 * filter through the duotone program, the hatch filter through the hatch program. Any other filter
 * (the none filter) returns the source unchanged.
 */
class RoxFilterOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val lutProgram by SetupInit { GlProgram3DLut() }
    private val duoToneProgram by SetupInit { GlProgramDuoTone() }
    private val hatchProgram by SetupInit { GlProgramHatch() }
    private val lutTexture by SetupInit {
        GlImageTexture().apply {
            // LUT texels are blended with their neighbours for smooth colour steps.
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }

    private val filterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    /**
     * The filter whose LUT is in lutTexture, so the bitmap is uploaded once per filter change.
     */
    private var loadedLut: LutColorFilterAsset? = null

    /**
     * The texture instance that loadedLut was uploaded into.
     */
    private var loadedLutTexture: GlImageTexture? = null

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: Requested): GlTexture {
        val request = Request.generateSourceRequest(requested)
        val sourceTexture = requestSourceAsTexture(request)
        request.recycle()

        val filter = filterSettings.filter
        if (filter !is LutColorFilterAsset && filter !is DuotoneFilterAsset && filter !is FilterAssetHatch) {
            return sourceTexture
        }

        frameBufferTexture.changeSize(sourceTexture)
        try {
            frameBufferTexture.startRecord(true)
            when (filter) {
                is LutColorFilterAsset -> lutProgram.run {
                    if (loadedLut != filter || loadedLutTexture !== lutTexture) {
                        lutTexture.setBitmap(filter.lutBitmap)
                        loadedLut = filter
                        loadedLutTexture = lutTexture
                    }
                    setUseDynamicInput(sourceTexture.isExternalTexture)
                    use()
                    setUniformTexRes(filter.textureSize)
                    setUniformHTileCount(filter.horizontalTileCount)
                    setUniformVTileCount(filter.verticalTileCount)
                    setUniformIntensity(filterSettings.intensity)
                    setUniformImage(sourceTexture)
                    setUniformLutTexture(lutTexture)
                    blitToViewPort()
                }
                is DuotoneFilterAsset -> duoToneProgram.run {
                    setUseDynamicInput(sourceTexture.isExternalTexture)
                    use()
                    // Intensity 0..1 is drawn as -1..1: 0.5 is the plain duotone.
                    setUniformIntensity(MathUtils.mapRange(filterSettings.intensity, 0f, 1f, -1f, 1f))
                    setUniformLight(filter.lightColor)
                    setUniformDark(filter.darkColor)
                    setUniformImage(sourceTexture)
                    blitToViewPort()
                }
                else -> hatchProgram.run {
                    use()
                    // Line spacing: the shorter side over 60, e.g. 1080x1920 gives 18.
                    setDelta((Math.min(requested.width, requested.height) / 60).toFloat())
                    setWidth(requested.width.toFloat())
                    setHeight(requested.height.toFloat())
                    setUniformImage(sourceTexture)
                    blitToViewPort()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.stopRecord()
        }
        return frameBufferTexture
    }
}
