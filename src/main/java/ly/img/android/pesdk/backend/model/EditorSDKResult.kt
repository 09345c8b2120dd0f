/*
 * Wraps the editor's result Intent so that its product, source and result URIs, status and
 * settings list are read from and written to the Intent's extras through property delegates. The
 * Extra enum acts as the delegate: it keys each extra by its own name and passes the property's
 * reified type to IntentHelper. Builder first marks a new or given Intent as a result, so the
 * wrapper's init check passes, and then fills the extras through the internal setters.
 * notifyGallery later broadcasts a media scan for the chosen URIs.
 */
package ly.img.android.pesdk.backend.model

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import ly.img.android.IMGLY
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.kotlin_extension.IntentHelper
import kotlin.reflect.KProperty

/**
 * Wraps a result intent of the editor and gives access to its extras.
 */
class EditorSDKResult(

        var intent: Intent
) {

    var product: IMGLYProduct by Extra.PRODUCT
        internal set
    var sourceUri: Uri? by Extra.SOURCE_URI
        internal set
    var resultUri: Uri? by Extra.RESULT_URI
        internal set
    var resultStatus: Status by Extra.RESULT_STATUS
        internal set
    var settingsList: SettingsList by Extra.SETTINGS_LIST
        internal set

    /**
     * Computed once, on first access, by comparing the two URIs; changing either URI through the
     * setters afterwards does not update it.
     */
    val resultIsDifferentThenSource: Boolean by lazy { resultUri != sourceUri }

    init {
        // If the flag extra is missing or false, the message lambda runs and throws
        // NotAnImglyResultException, so that exception escapes instead of
        // IllegalArgumentException.
        require(intent.getBooleanExtra(IS_IMGLY_RESULT_EXTRA, false)) {
            throw NotAnImglyResultException()
        }
    }

    /**
     * Triggers a media scan for the source or result uri of this result.
     * You can just pass in the Intent that you received and this
     * function will handle the rest on itself.
     *
     * @param to use [UPDATE_RESULT] or [UPDATE_SOURCE] to define which uri should be updated at the gallery.
     */
    fun notifyGallery(to: Int) {
        // The update constants are inverted bit flags.
        if ((to.inv() and UPDATE_SOURCE.inv()) != 0) {
            // UPDATE_SOURCE inverts to 1 and UPDATE_RESULT to 2, so passing UPDATE_SOURCE scans
            // only the source; both flags combined with "and" give -4, which inverts to 3 and
            // scans both.
            notifyUrlToGallery(sourceUri)
        }
        if ((to.inv() and UPDATE_RESULT.inv()) != 0) {
            notifyUrlToGallery(resultUri)
        }
    }

    private fun notifyUrlToGallery(uri: Uri?) {
        // A null URI sends no broadcast.
        uri?.let {
            IMGLY.getAppContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, it))
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    private annotation class ToUpdate

    private enum class Extra(id: String? = null) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        /**
         * No entry passes the constructor argument, so each key equals the enum name, which
         * LegacySupport also exposes.
         */
        var id: String = id ?: name

        inline operator fun <reified T> getValue(thisRef: EditorSDKResult, property: KProperty<*>): T {
            return IntentHelper.read(thisRef.intent, id, T::class) as T
        }

        inline operator fun <reified T> setValue(thisRef: EditorSDKResult, property: KProperty<*>, value: T) {
            IntentHelper.write(thisRef.intent, id, T::class, value)
        }
    }

    enum class Status {
        CANCELED,
        CANCELED_BY_SYSTEM,
        DONE_WITHOUT_EXPORT,
        EXPORT_STARTED,
        EXPORT_DONE
    }

    class NotAnImglyResultException : RuntimeException("This intent is not an EditorSDKResult.")

    class Builder @JvmOverloads constructor(val status: Status, var intent: Intent = Intent()) {
        private var result: EditorSDKResult

        init {
            // This must come before the wrapper is constructed, otherwise its init check throws
            // NotAnImglyResultException.
            intent.putExtra(IS_IMGLY_RESULT_EXTRA, true)
            result = EditorSDKResult(intent)
            result.resultStatus = status
        }

        fun changeStatus(status: Status) {
            result.resultStatus = status
        }

        fun setProduct(value: IMGLYProduct) {
            result.product = value
        }

        fun setSourceUri(value: Uri?) {
            value?.let {
                intent.putExtra(LegacySupport.SOURCE_IMAGE_PATH,
                        if (isFileSchema(it)) it.path else it.toString())
                result.sourceUri = it
            }
        }

        fun setResultUri(value: Uri?) {
            value?.let {

                intent.putExtra(LegacySupport.RESULT_IMAGE_PATH,
                        if (isFileSchema(it)) it.path else it.toString())
                result.resultUri = it
            }
        }

        fun setSettingsList(value: SettingsList) {
            result.settingsList = value
        }

        private fun isFileSchema(uri: Uri): Boolean {
            return ContentResolver.SCHEME_FILE == uri.scheme
        }
    }

    companion object {

        const val IS_IMGLY_RESULT_EXTRA = "IS_IMGLY_RESULT"

        const val UPDATE_RESULT = -0x03
        const val UPDATE_SOURCE = -0x02
    }

    @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
    object LegacySupport {
        @JvmField
        val SETTINGS_LIST = Extra.SETTINGS_LIST.name
        @JvmField
        val SOURCE_IMAGE_URI = Extra.SOURCE_URI.name
        @JvmField
        val RESULT_IMAGE_URI = Extra.RESULT_URI.name
        const val SOURCE_IMAGE_PATH = "SOURCE_IMAGE_PATH"
        const val RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH"
    }
}
