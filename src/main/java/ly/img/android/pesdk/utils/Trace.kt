package ly.img.android.pesdk.utils

import android.util.Log

/**
 * Trace output for following the encoder; written at Log's VERBOSE level.
 */
object Trace {
    @JvmStatic
    fun out(tag: String, vararg values: Any?) {
        Log.v(tag, values.joinToString(", "))
    }
}
