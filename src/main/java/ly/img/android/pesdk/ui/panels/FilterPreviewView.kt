/*
 * Draws the preview texture held by RoxLoadOperation into this GL view through one of three shader
 * programs. The program is chosen each frame by the type of the filter last given to setFilter.
 * setFilter only stores the filter and raises a reload flag, and the draw pass consumes that flag
 * to upload a LUT bitmap once per change. Each drawn frame posts the next render while the view is
 * attached.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

open class FilterPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {
    private val shape: GlRect by SetupInit { createShape() }
    private val lutProgram: GlProgram3DLut by SetupInit { createLutProgram() }
    private val duoToneProgram: GlProgramDuoTone by SetupInit { createDuoToneProgram() }
    private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { createShapeDrawProgram() }
    private val lutTexture: GlImageTexture by SetupInit {
        GlImageTexture().apply {
            setBehave(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private var currentFilter: FilterAsset? = null
    /**
     * setFilter sets this flag for every filter type, but only the LUT branch clears it, so a flag
     * raised by a duotone filter still forces an upload when a LUT filter follows.
     */
    private var reloadLut = AtomicBoolean(false)

    override fun glSetup(): Boolean = true

    override fun onDrawGl() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // The filter is copied to a local so the type checks below can smart-cast, and so one
        // frame uses a single filter even if setFilter runs in the meantime.
        val currentFilter = currentFilter
        val previewTexture = RoxLoadOperation.previewTexture

        // With no preview texture the frame stays black and no further render is posted, which
        // ends the redraw loop.
        previewTexture?.let {

            when (currentFilter) {
                is LutColorFilterAsset -> {
                    // compareAndSet clears the flag in the same step that reads it, so a setFilter
                    // call that arrives after this check leaves the flag set for the next frame
                    // instead of being lost.
                    if (reloadLut.compareAndSet(true, false)) {
                        lutTexture.setBitmap(currentFilter.lutBitmap)
                    }

                    lutProgram.setUseDynamicInput(previewTexture.isExternalTexture)

                    shape.enable(lutProgram)

                    lutProgram.setUniformLutTexture(lutTexture)
                    lutProgram.setUniformHTileCount(currentFilter.horizontalTileCount)
                    lutProgram.setUniformVTileCount(currentFilter.verticalTileCount)
                    lutProgram.setUniformIntensity(1f)
                    lutProgram.setUniformTexRes(currentFilter.textureSize)
                    lutProgram.setUniformImage(previewTexture)

                    shape.draw()

                    shape.disable()
                }
                is DuotoneFilterAsset -> {

                    duoToneProgram.setUseDynamicInput(previewTexture.isExternalTexture)

                    shape.enable(duoToneProgram)

                    duoToneProgram.setUniformIntensity(0f)
                    duoToneProgram.setUniformImage(previewTexture)
                    duoToneProgram.setUniformLight(currentFilter.lightColor)
                    duoToneProgram.setUniformDark(currentFilter.darkColor)

                    shape.draw()
                    shape.disable()
                }
                else -> {
                    // Any other filter type is drawn without a filter applied.
                    shapeDrawProgram.setUseDynamicInput(previewTexture.isExternalTexture)

                    shape.enable(shapeDrawProgram)

                    shapeDrawProgram.setUniformImage(previewTexture)

                    shape.draw()
                    shape.disable()
                }
            }

            // Queuing another render here keeps the view redrawing continuously, and the loop
            // stops once the view is detached.
            if (isAttached()) {
                post { render() }
            }
        }
    }

    fun setFilter(filter: FilterAsset) {
        currentFilter = filter
        reloadLut.set(true)
    }
}
