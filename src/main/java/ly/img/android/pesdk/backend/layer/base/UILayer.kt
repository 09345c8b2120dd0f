package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer that only draws on the UI canvas over the preview, with no GL part.
 */
abstract class UILayer(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /**
     * Image to screen transformation, updated in place when the world transformation changes.
     */
    protected val transformation: Transformation = showState.obtainWorldTransformation()

    init {
        willDrawUi = true
    }

    open fun onWorldTransformationChanged(showState: EditorShowState) {
        val worldTransformation = showState.obtainWorldTransformation()
        transformation.set(worldTransformation)
        worldTransformation.recycle()
        postInvalidateUi()
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {}

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean = false
}
