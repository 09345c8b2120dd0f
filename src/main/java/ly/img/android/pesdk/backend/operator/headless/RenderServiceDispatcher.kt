/*
 * Looks up the headless render service class by its name once, when this object is first
 * initialized, so callers can start it without referencing that class in code. startExport puts
 * the state handler id and the optional broadcast action and permission into an Intent and starts
 * it as a foreground service. errorIfUnavailable lets callers fail early instead.
 */
package ly.img.android.pesdk.backend.operator.headless

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Call the RenderService without referencing its class directly.
 */
object RenderServiceDispatcher {

    /**
     * Null when the class cannot be loaded, and set only once in init.
     */
    private val renderServiceClass: Class<*>?
    private val isAvailable: Boolean

    init {
        // Class.forName throws ClassNotFoundException when the class is not present; that case
        // becomes null instead of propagating.
        renderServiceClass = try {
            Class.forName("ly.img.android.pesdk.backend.operator.headless.RenderService")
        } catch (e: ClassNotFoundException) {
            null
        }

        isAvailable = renderServiceClass != null
    }

    /**
     * Use this method to check whether the headless render module is enabled in your configuration.
     */
    fun isAvailable(): Boolean = isAvailable

    /**
     * Start the foreground rendering service
     */
    @JvmStatic
    fun startExport(context: Context, stateHandler: StateHandler, broadcastAction: String?, broadcastPermission: String?) {
        // When the service is unavailable, this returns without doing anything.
        if (isAvailable) {
            val serviceIntent = Intent(context, renderServiceClass)
            // Only the handler's id is put into the Intent, not the handler itself.
            serviceIntent.putExtra(EXTRA_STATE_HANDLER_ID, stateHandler.id)
            // Both broadcast values may be null, and the null is stored as the extra.
            serviceIntent.putExtra(EXTRA_BROADCAST_ACTION, broadcastAction)
            serviceIntent.putExtra(EXTRA_BROADCAST_PERMISSION, broadcastPermission)
            // ContextCompat calls startForegroundService on API 26 and above and startService on
            // older versions.
            ContextCompat.startForegroundService(context, serviceIntent)
        }
    }

    @JvmStatic
    fun errorIfUnavailable() {
        if (!isAvailable) {
            // NoClassDefFoundError is an Error, so a catch of Exception will not intercept it.
            throw NoClassDefFoundError("Please enable headless rendering in your configuration.")
        }
    }

    /**
     * The side that reads the extras must use these same key strings.
     */
    const val EXTRA_STATE_HANDLER_ID: String = "STATE_HANDLER_ID"
    const val EXTRA_BROADCAST_ACTION: String = "BROADCAST_ACTION"
    const val EXTRA_BROADCAST_PERMISSION: String = "BROADCAST_PERMISSION"
}
