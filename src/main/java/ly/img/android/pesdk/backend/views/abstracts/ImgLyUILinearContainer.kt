/*
 * Ties a LinearLayout's state-event registration to its window attachment. The state handler is
 * found in the view's context once, at construction. Attaching registers the view for settings
 * events and detaching unregisters it, through two hooks that subclasses may override; an override
 * that skips super leaves the view unregistered.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A LinearLayout bound to the editor's state: it is registered for state events while attached.
 */
abstract class ImgLyUILinearContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved once from the construction context, so registering and unregistering always use the
     * same handler.
     */
    protected val stateHandler: StateHandler = StateHandler.findInViewContext(context)

    /** Pixels per dp. */
    protected val uiDensity: Float = resources.displayMetrics.density

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachedToUI(stateHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachedFromUI(stateHandler)
    }

    protected open fun onAttachedToUI(stateHandler: StateHandler) {
        stateHandler.registerSettingsEventListener(this)
    }

    protected open fun onDetachedFromUI(stateHandler: StateHandler) {
        stateHandler.unregisterSettingsEventListener(this)
    }
}
