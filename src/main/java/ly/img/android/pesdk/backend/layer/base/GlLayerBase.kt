package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources

import kotlin.reflect.KProperty

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.model.state.manager.StateResolver
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * Use this layer as an layer to paint to the canvas.
 *
 * @param stateHandler The state handler where this instance should be bound to.
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /**
     * Updated in place by onWorldTransformationChanged, so holders of this instance see new
     * values.
     */
    protected var imageToScreenUITransformation: Transformation = showState.obtainWorldTransformation()

    val resources: Resources
        get() = PESDK.getAppResource()

    inline fun <reified T : StateObservable<*>> stateHandlerResolve() = StateResolver { stateHandler.getStateModel(T::class.java) }

    /**
     * Evaluated once on first access; a preview display attached later does not change the result.
     */
    protected val isHeadlessRenderer: Boolean by lazy {
        showState.currentPreviewDisplay == null
    }

    /**
     * Sentinel that separates "init() not yet run" from an initializer that returned null.
     */
    object UNINITIALIZED_VALUE

    inner class SetupInit<T>(internal var initializer: (() -> T)) {
        private var _value: Any? = UNINITIALIZED_VALUE

        init {
            // Registering here makes glDrawLayer run every declared block, in declaration order,
            // before glSetup.
            setupBlocks.add(this)
        }

        val value: T
            @Suppress("UNCHECKED_CAST")
            get() = _value as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value
        }

        override fun toString(): String = value.toString()

        fun init() {
            // Runs again after each GL context loss, so the value is recreated for the new
            // context.
            _value = initializer()
        }
    }

    @Volatile
    private var renderIdle = true

    private val postIdle = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            renderIdle = true

            if (hasBusyRedrawRequest) {
                hasBusyRedrawRequest = false
                render()
            }
        }
    }

    @Volatile
    private var hasBusyRedrawRequest = false

    protected val setupBlocks = mutableListOf<SetupInit<*>>()

    /**
     * Will be called by the renderer on first render loop to do the gl setup.
     * You need to setup all your textures or data needed for rendering here.
     *
     * Do not call this function your self.
     *
     * @return true if the gl setup was successfully otherwise false.
     */
    abstract fun glSetup(): Boolean

    /**
     * Call this function to invalidate the canvas and trigger a redraw with execution of onDraw, glDraw, onDrawUI, etc.
     */
    open fun render() {
        // Coalesces requests: at most one redraw trigger until postIdle runs on the main thread,
        // and any requests in between become one follow-up render.
        if (renderIdle) {
            renderIdle = false
            if (willDrawUi) {
                postInvalidateUi()
            }
            showState.callPreviewDirty()

            ThreadUtils.postToMainThread(postIdle)
        } else {
            hasBusyRedrawRequest = true
        }
    }

    open fun onWorldTransformationChanged(showState: EditorShowState) {
        val transformation = showState.obtainWorldTransformation()
        imageToScreenUITransformation.set(transformation)
        // The obtained instance is released once its values are copied into the kept field.
        transformation.recycle()
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {

    }

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return false
    }
}
