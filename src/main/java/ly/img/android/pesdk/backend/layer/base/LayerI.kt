package ly.img.android.pesdk.backend.layer.base

import android.graphics.Rect
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer of the editor's stage, as the layer list and the preview use it.
 */
interface LayerI {
    /**
     * @return true if the layer takes the click (it becomes selected).
     */
    fun doRespondOnClick(event: TransformedMotionEvent): Boolean

    /**
     * True if the layer's content is placed relative to the crop, not to the image.
     */
    fun isRelativeToCrop(): Boolean

    /**
     * @return true if the layer was not attached before.
     */
    fun onAttached(): Boolean

    /**
     * @return true if the layer was attached before.
     */
    fun onDetached(): Boolean

    fun setImageRect(rect: Rect)
    fun onActivated()
    fun onDeactivated()
    fun onSizeChanged(w: Int, h: Int)
    fun onMotionEvent(event: TransformedMotionEvent)
}
