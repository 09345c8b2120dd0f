package ly.img.android.pesdk.utils

import android.view.OrientationEventListener

/**
 * The device orientation listener the editor shares; [stop] switches it off.
 */
class OrientationSensor private constructor() {
    private var listener: OrientationEventListener? = null

    @Synchronized
    fun stop() {
        listener?.disable()
        listener = null
    }

    companion object {
        private val instance = OrientationSensor()

        @JvmStatic
        fun getInstance() = instance
    }
}
