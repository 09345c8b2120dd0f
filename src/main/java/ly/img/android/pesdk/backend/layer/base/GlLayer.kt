package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Use this layer as an layer to paint to the canvas.
 *
 * @property stateHandler The state handler where this instance should be bound to.
 */
abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    private var needBlocksInit = true
    /**
     * Holds the GlObject whose callbacks re-arm block init and setup after the GL context is
     * released or rebound.
     */
    private var glContextDestroyDetectionDummy: GlObject? = null

    val isSetupDone: Boolean
        get() = !needSetup

    private var isIncomplete = false
    protected var needSetup = true

    protected fun finalize() {
        glContextDestroyDetectionDummy = null
    }

    override fun onActivated() {
        super.onActivated()
        // Requests a redraw so the preview reflects the layer being switched on.
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        // Requests a redraw so the preview reflects the layer being switched off.
        render()
    }

    open fun onRebound() {
    }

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
     * Use this function to draw the layer content. Do not call any functions for setup.
     * This will be called in gl render thread with a ready opengl context.
     *
     * @param requested The focus region of the image though the layer intersection.
     *
     * @see glSetup
     */
    @Throws(InterruptedException::class)
    protected abstract fun onDrawLayer(requested: Requested)

    /**
     * Will be called after `glDrawLayer()` finish setup for first opengl render cycle.
     *
     * This is a useful place to do some setup that depend on the `gl setup` of the layers `glSetup()`.
     * You can safe resource or textures handles that is created in `glSetup()`.
     *
     * After setup `onDrawLayer()` and `glDrawLayer()` will be called all the time.
     *
     * @see glDrawLayer
     * @see onDrawLayer
     */
    protected open fun afterGlSetupDone() {
    }


    /**
     * This function will be called by the renderer.
     * This function should not be overwritten.
     *
     * @see afterGlSetupDone
     */
    @Throws(InterruptedException::class)
    fun glDrawLayer(requested: Requested): Boolean {
        isIncomplete = false

        if (needBlocksInit) {
            needBlocksInit = false
            needSetup = true
            glContextDestroyDetectionDummy = object : GlObject() {
                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }

                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                    // Subclasses are notified only after the flags are re-armed, so the next draw
                    // redoes setup.
                    this@GlLayer.onRebound()
                }
            }

            for (element in setupBlocks) {
                element.init()
            }
        }

        if (needSetup) {
            needSetup = !glSetup()
            if (!needSetup) {
                // Runs once per successful glSetup, which means once per GL context, and always
                // before the first onDrawLayer.
                afterGlSetupDone()
            }
        }

        if (!needSetup) {
            // Skipped for as long as glSetup keeps failing.
            onDrawLayer(requested)
        }

        // False while setup is pending or when the draw flagged itself incomplete, so the frame
        // counts as not finished.
        return !needSetup && !isIncomplete
    }

}
