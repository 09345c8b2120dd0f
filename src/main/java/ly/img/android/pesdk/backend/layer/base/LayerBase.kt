/*
 * Tracks whether a layer is attached, enabled and drawing a UI overlay, and keeps the editor show
 * state in step with that. Attaching registers the layer for settings events and enables or
 * disables its UI drawback according to willDrawUi. Detaching undoes both in reverse order.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.views.UIOverlayDrawer

/**
 * Base class for all layers.
 *
 * @property stateHandler The state handler where this instance should be bound to.
 */
abstract class LayerBase(override var stateHandler: StateHandler) : UIOverlayDrawer, LayerI,
    StateHandlerBindable {
    @JvmField
    protected var isAttached = false

    /**
     * Resolved on first access, so it is not looked up while the layer is being constructed.
     */
    protected val showState: EditorShowState by lazy { stateHandlerResolve() }

    @JvmField
    protected var isEnabled = false

    /**
     * The change reaches the show state only while the layer is attached. Before attaching, the
     * stored value is applied later by onAttachedToUI.
     */
    protected var willDrawUi = false
        set(value) {
            field = value
            if (isAttached) {
                if (field) showState.enableUiDrawback(this)
                else showState.disableUiDrawback(this)
            }
        }

    @JvmField
    protected var uiDensity: Float =
        PESDK.getAppResource().displayMetrics.density

    override fun bindStateHandler(stateHandler: StateHandler) {
        super<StateHandlerBindable>.bindStateHandler(stateHandler)
    }

    override fun onActivated() {
        isEnabled = true
    }

    override fun onDeactivated() {
        isEnabled = false
    }

    fun postInvalidateUi() {
        showState.triggerUiOverlayRedraw()
    }

    override fun onDrawUI(canvas: Canvas) {

    }

    protected open fun onAttachedToUI(stateHandler: StateHandler) {
        if (willDrawUi) {
            showState.enableUiDrawback(this)
        } else {
            showState.disableUiDrawback(this)
        }
    }

    protected open fun onDetachedFromUI(stateHandler: StateHandler) {
        showState.disableUiDrawback(this)
    }

    /**
     * Guarded by isAttached, so only the first call after a detach does any work and returns true.
     * A repeated call returns false and registers nothing twice.
     */
    override fun onAttached(): Boolean {
        if (!isAttached) {
            isAttached = true
            onAttachedToUI(stateHandler)
            stateHandler.registerSettingsEventListener(this)
            return true
        }
        return false
    }

    /**
     * Unregisters the settings listener before removing the UI drawback, which mirrors the order
     * used in onAttached.
     */
    override fun onDetached(): Boolean {
        if (isAttached) {
            isAttached = false
            stateHandler.unregisterSettingsEventListener(this)
            onDetachedFromUI(stateHandler)
            return true
        }
        return false
    }

    override fun onSizeChanged(w: Int, h: Int) {}
}
