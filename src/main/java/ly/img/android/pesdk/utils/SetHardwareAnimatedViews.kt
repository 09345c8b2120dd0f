package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Puts [views] on a hardware layer while an animation runs, and back to none when it ends or is
 * cancelled.
 */
class SetHardwareAnimatedViews(private vararg val views: View?) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        for (view in views) view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onAnimationEnd(animation: Animator) {
        for (view in views) view?.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onAnimationCancel(animation: Animator) {
        onAnimationEnd(animation)
    }
}
