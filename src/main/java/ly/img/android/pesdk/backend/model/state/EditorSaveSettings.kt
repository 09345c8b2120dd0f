package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.ReplaceWith

/**
 * Kept so existing callers still compile; it adds no behavior over SaveSettings.
 */
@Deprecated("Use PhotoEditorSaveSettings instead", ReplaceWith("PhotoEditorSaveSettings", "ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings"))
class EditorSaveSettings : SaveSettings {

    constructor(): super()

    /**
     * Used by CREATOR to rebuild the settings from a parcel.
     */
    constructor(parcel: Parcel): super(parcel)

    /**
     * These are aliases for the same SaveSettings.SavePolicy values, so a policy picked under
     * either name compares equal.
     */
    object SavePolicy {
        @JvmField
        val RETURN_ALWAYS_ONLY_OUTPUT = SaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT
        @JvmField
        val RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY
        @JvmField
        val KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
        @JvmField
        val KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
        @JvmField
        val RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST = SaveSettings.SavePolicy.RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    /**
     * @suppress
     */
    object Event {
        /**
         * OBJECT String <br>
         * The path where the image is saved.
         */
        val OUTPUT_PATH = "EditorSaveSettings.OUTPUT_PATH"
        /**
         * OBJECT Integer <br>
         * The quality of a jpeg image.
         */
        val JPEG_QUALITY = "EditorSaveSettings.JPEG_QUALITY"
        /**
         * OBJECT Size <br>
         * The output size of the image.
         */
        val CHANGE_SIZE = "EditorSaveSettings.CHANGE_SIZE"
        /**
         * Message has no data <br>
         * Triggers by the start of exporting image.
         */
        val EXPORT_START = "EditorSaveSettings.EXPORT_START"
        /**
         * Message has no data <br>
         * Triggers when exporting image is done.
         */
        val EXPORT_DONE = "EditorSaveSettings.EXPORT_DONE"


    }

    /**
     * AUTO is internal, so code outside this module can only pick JPEG or PNG through these
     * constants.
     */
    companion object {

        /**
         * Try to find a image format which will match the best. If you want a specific format look further.
         */
        internal const val AUTO = 0

        /**
         * Use a JPEG file format to encode the image
         */
        const val JPEG = 1

        /**
         * Use a PNG image format to encode the image.
         */
        const val PNG = 2

        /**
         * Use this creator to create [EditorSaveSettings] from a Parcel
          */
        @JvmField
        val CREATOR: Parcelable.Creator<EditorSaveSettings> = object : Parcelable.Creator<EditorSaveSettings> {
            // Returns the deprecated type, so objects written as EditorSaveSettings are restored
            // as that class.
            override fun createFromParcel(`in`: Parcel): EditorSaveSettings {
                return EditorSaveSettings(`in`)
            }

            override fun newArray(size: Int): Array<EditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }

    }
}
