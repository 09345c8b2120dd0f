package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.Directory
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds all settings for saving the video editor output.
 */
class VideoEditorSaveSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The SaveSettings setters below forward to this resolved instance instead of keeping their
     * own values, so a change made here is the same one SaveSettings holds.
     */
    private val saveSettings: SaveSettings by stateHandlerResolve<SaveSettings>()

    // Video

    /**
     * The bit rate that is used to encode the video.
     *
     * To take the source bit rate set [TAKE_SOURCE_BIT_RATE].
     */
    var bitRate by ValueImp<Int>(TAKE_SOURCE_BIT_RATE, Int::class.javaObjectType, RevertStrategy.NONE, true, emptyArray<String>())

    /**
     * The size to which the video will be exported.
     *
     * To use the source size, set [TAKE_SOURCE_SIZE].
     */
    var exportSize by ValueImp(TAKE_SOURCE_SIZE, ImageSize::class.java, RevertStrategy.NONE, true, emptyArray<String>())

    /**
     * Defines the encoded file format for the video.
     *
     * @see MimeTypes
     */
    var exportFormat: String by ValueImp(MimeTypes.VIDEO_H264, String::class.java, RevertStrategy.NONE, true, emptyArray<String>())

    /**
     * The I-Frame interval of the exported video.
     */
    var iFrameIntervalInSeconds: Int by ValueImp(
        DEFAULT_I_FRAME_INTERVAL,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        emptyArray<String>()
    )

    /**
     * Force to use fast trim even if no other modifications are present.
     */
    var allowFastTrim: Boolean by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, emptyArray<String>())

    /**
     * The frame rate of the video.
     *
     * To take the source frame rate set [TAKE_SOURCE_FPS].
     *
     * WARNING:
     * There is currently no support for converting the frame rate.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Frame rate converting is currently not supported")
    val exportFrameRate: Int by ValueImp(TAKE_SOURCE_FPS, Int::class.javaObjectType, RevertStrategy.NONE, true, emptyArray<String>())

    // <editor-fold desc="Same of SaveSettings" defaultstate="collapsed">

    /**
     * Set the exif mode for the exported video.
     */
    fun setExifMode(exifMode: ExifMode) {
        // Exif mode, output path, save policy, export dir and prefix all live in SaveSettings.
        // This class adds only the video encoding values.
        saveSettings.setExifMode(exifMode)
    }

    /**
     * Use this to set the output path for the video export.
     *
     * @param outputPath the path to the exported video
     */
    fun setOutputFilePath(outputPath: String) {
        saveSettings.setOutputFilePath(outputPath)
    }

    /**
     * Define how the library should handle save conflicts.
     *
     * @see SaveSettings.SavePolicy
     */
    fun setSavePolicy(savePolicy: SaveSettings.SavePolicy) {
        saveSettings.setSavePolicy(savePolicy)
    }

    /**
     * Set a specific directory for the video export path
     *
     * @param path to resolve the export directory
     */
    fun setExportDir(path: String) {
        saveSettings.setExportDir(path)
    }

    /**
     * Set a specific directory for the video export path
     *
     * @param directory that should be used as root directory for the export
     * @param folderName a sub directory
     */
    fun setExportDir(
        directory: Directory.EnvironmentDir,
        folderName: String
    ) {
        saveSettings.setExportDir(directory, folderName)
    }

    /**
     * Set a specific directory for the video export path (special params for android api 19/ kitkat)
     *
     * @param directory that should be used as root directory for the export
     * @param folderName a sub directory
     */
    fun setExportDir(
        directory: Directory.EnvironmentDirApi19,
        folderName: String
    ) {
        saveSettings.setExportDir(directory, folderName)
    }

    /**
     * Sets a prefix for the exported file.
     *
     * @param prefix the file prefix
     */
    fun setExportPrefix(prefix: String) {
        saveSettings.setExportPrefix(prefix)
    }

    // </editor-fold>

    // <editor-fold desc="useful export values" defaultstate="collapsed">

    /**
     * The mime types that can be used as export format.
     */
    object MimeTypes {
        /**
         * MimeType that we use as default.
         */
        const val VIDEO_H264 = "video/avc"
        /**
         * This matches the VP8 mime string used by Android's MediaFormat and MediaCodec.
         */
        const val VIDEO_VP8 = "video/x-vnd.on2.vp8"
    }


    /**
     * The TAKE_SOURCE_* values are markers rather than real settings. A bit rate or frame rate of
     * -1, or a size of ImageSize.ZERO, means the source video's value is kept.
     */
    companion object {

        /**
         * The I-Frame interval we use as default.
         */
        const val DEFAULT_I_FRAME_INTERVAL = 2

        /**
         * The default format we use as default.
         */
        const val DEFAULT_MIME_TYPE = MimeTypes.VIDEO_H264

        /**
         * Use to take the bitRate of the input video.
         */
        const val TAKE_SOURCE_BIT_RATE = -1

        /**
         * Use to take the framerate of the input video.
         */
        const val TAKE_SOURCE_FPS = -1

        /**
         * Use to take the size of the input video.
         */
        @JvmField
        val TAKE_SOURCE_SIZE: ImageSize = ImageSize.ZERO

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
            // Building through the Parcel constructor lets ImglySettings read the stored values
            // back from the parcel.
            override fun createFromParcel(source: Parcel): VideoEditorSaveSettings = VideoEditorSaveSettings(source)

            // Per the Parcelable.Creator contract, the returned array holds only nulls.
            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
    // </editor-fold>
}
