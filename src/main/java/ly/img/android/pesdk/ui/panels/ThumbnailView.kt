/*
 * Draws RoxLoadOperation's preview texture without a filter over an opaque black clear, and posts
 * the next render after each frame while attached, so the view redraws continuously.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

open class ThumbnailView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {

    private val shape: GlRect by SetupInit { createShape() }
    private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { createShapeDrawProgram() }

    override fun glSetup(): Boolean = true

    override fun onDrawGl() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)


        // Both reads of previewTexture use !!, so it must be non-null whenever a frame is drawn,
        // or a NullPointerException is thrown.
        shapeDrawProgram.setUseDynamicInput(RoxLoadOperation.previewTexture!!.isExternalTexture)

        shape.enable(shapeDrawProgram)

        shapeDrawProgram.setUniformImage(RoxLoadOperation.previewTexture!!)

        shape.draw()
        shape.disable()

        // Requeuing stops once the view is detached.
        if (isAttached()) {
            post { render() }
        }
    }
}
