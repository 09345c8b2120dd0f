package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Use this layer as an layer to paint a image with a backdrop to the canvas.
 *
 * @property stateHandler The state handler where this instance should be bound to.
 */
abstract class GlBackdropLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    private var fullStage: GlShape? = null
    private var shapeDraw: GlProgramShapeDraw? = null

    override fun glSetup(): Boolean {
        fullStage = GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true)
        shapeDraw = GlProgramShapeDraw()
        return true
    }

    private var needBlocksInit = true
    /**
     * Kept in a field so the GlObject stays referenced; its release and rebound callbacks are how
     * this layer learns the GL context was lost.
     */
    private var glContextDestroyDetectionDummy: GlObject? = null
    private var isIncomplete = false

    private var needSetup = true

    /**
     * True if layer is not completed.
     */
    fun isIncomplete(): Boolean {
        return isIncomplete
    }

    /**
     * Set this flag to true to declare current rendered frame is incomplete.
     * This flag will automatically be reset to false at next rendered frame.
     */
    fun flagAsIncomplete() {
        isIncomplete = true
    }

    /**
     * Use this function to specify if your layer needs the backdrop to work.
     */
    abstract fun needBackdrop(): Boolean

    /**
     * Use this function to draw the layer content. Do not call any functions for setup.
     * This will be called in gl render thread with a ready opengl context.
     *
     * @param requested The focus region of the image though the layer intersection.
     * @param backgroundTexture the current backdrop to render on as texture.
     *
     * @see glSetup
     */
    protected abstract fun onDrawLayer(requested: Requested, backgroundTexture: GlTexture?)

    /**
     * This function will be called by the renderer.
     *
     * @param requested The focus region of the image though the layer intersection.
     * @param backgroundTexture the current backdrop to render on as texture.
     *
     * @see glSetup
     */
    fun glDrawLayer(requested: Requested, backgroundTexture: GlTexture?): Boolean {
        // Cleared at the start of every draw so a flag from the previous frame never carries over;
        // onDrawLayer may set it again.
        isIncomplete = false

        if (needBlocksInit) {
            needBlocksInit = false
            needSetup = true
            // Exists only for its callbacks: after a context release or rebind, the next draw
            // re-runs the setup blocks and glSetup.
            glContextDestroyDetectionDummy = object : GlObject() {
                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }

                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                }
            }

            // Setup blocks run before glSetup, so SetupInit values are ready when glSetup reads
            // them.
            for (element in setupBlocks) {
                element.init()
            }
        }

        if (needSetup) {
            // A false result keeps needSetup true, so setup is retried on the next draw and
            // nothing is drawn until it succeeds.
            needSetup = !glSetup()
        }

        if (!needSetup) {
            // Canvas mode flag for drawing the backdrop
            if (showState.hasCanvasMode(16)) {
                if (backgroundTexture != null) {
                    fullStage!!.enable(shapeDraw!!)
                    shapeDraw!!.setUniformImage(backgroundTexture)
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    fullStage!!.disable()
                }
            }

            onDrawLayer(requested, backgroundTexture)
        }

        // True only when setup has succeeded and nothing flagged this frame as incomplete.
        return !needSetup && !isIncomplete
    }
}
