package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.io.File

import kotlin.ReplaceWith
import kotlin.math.roundToInt

import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BitmapFactoryUtils

/**
 * This Settings file object will hold the relevant information for bitmaps.
 */
@Deprecated("Please use LoadSettings instead")
open class EditorLoadSettings : ImglySettings {

    /**
     * This is the original source from witch a new image will be bitmap.
     */
    var imageSource: Uri?
        get() = settings.source
        set(value) {
            // Every assignment through this property also marks the source as delete-protected.
            // setImageSource instead passes on the flag the caller gives.
            settings.source = value
            isDeleteProtectedSource = true
        }

    /**
     * Returns the file format of the current image
     *
     * @return the format of the image
     * @see ly.img.android.pesdk.backend.decoder.ImageFileFormat
     */
    val imageFileFormat: ImageFileFormat
        get() = state.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED

    /**
     * Both are resolved lazily through stateHandlerResolve. This class holds no image data itself;
     * every getter reads LoadSettings or LoadState.
     */
    private val settings: LoadSettings by stateHandlerResolve<LoadSettings>()
    private val state: LoadState by stateHandlerResolve<LoadState>()

    /**
     * If these settings has changes or not
     *
     * @return returns true if these settings has any non default values
     */
    override fun hasNonDefaults(): Boolean {
        // Always false, because the values shown here belong to LoadSettings and LoadState, not to
        // this wrapper.
        return false
    }

    /**
     * Returns the initial source rotation
     *
     * @return the initial source rotation
     */
    val sourceAngle: Int
        get() = state.sourceSize.rotation

    /**
     * The aspect ratio of the raw image
     *
     * @return the sourceWidth / sourceHeight
     */
    val imageAspect: Double
        get() = state.sourceSize.aspect.toDouble()

    /**
     * You always get the real image size even if the image is flipped.
     *
     * @return the real width of the image
     */
    val realImageSourceWidth: Int
        get() = state.sourceSize.realWidth

    /**
     * You always get the real image size even if the image is flipped.
     *
     * @return the real height of the image
     */
    val realImageSourceHeight: Int
        get() = state.sourceSize.realHeight

    /**
     * You will always get the image size that the user sees in the ui.
     * It is possible the value of a landscape image gots lower then the value of a portrait image.
     *
     * @return the ui height of the image
     */
    val sourceHeight: Int
        get() = state.sourceSize.height

    /**
     * You will always get the image size that the user sees in the ui
     * It is possible the value of a landscape image gots lower then the value of a portrait image.
     *
     * @return the ui width of the image
     */
    val sourceWidth: Int
        get() = state.sourceSize.width

    /**
     * This method checks if the source is a broken content or not.
     *
     * @return true if the some information could not load
     */
    val isSourceBroken: Boolean
        get() = state.sourceType === LoadState.SourceType.BROKEN

    /**
     * Is true if the source Uri get delete after a restore of a save from.
     */
    var isDeleteProtectedSource: Boolean
        get() = settings.isDeleteProtectedSource
        set(value) {
            settings.isDeleteProtectedSource = value
        }

    /**
     * This will set the image source from a raw path. To check if the source was loaded,
     * you need to listen to a EventListener for the event [Event.SOURCE_IMAGE] or [Event.SOURCE_IMAGE_INFO].
     *
     * @param imagePath The raw Path absolutely or relatively to sd-card root without a scheme
     * @see LoadSettings.setSource
     */
    @Deprecated("", ReplaceWith("setImageSourcePath(imagePath, true)"))
    fun setImageSourcePath(imagePath: String): EditorLoadSettings {
        // Uses deleteProtectedSource = true, the same default as the private setSource.
        return setImageSourcePath(imagePath, true)
    }

    /**
     * This will set the image source from a raw path. To check if the source was loaded,
     * you need to listen to a EventListener for the event [Event.SOURCE_IMAGE] or [Event.SOURCE_IMAGE_INFO].
     *
     * @param imagePath            The raw Path absolutely or relatively to sd-card root without a scheme
     * @param deleteProtectedSource Passed on to [LoadSettings.setSource].
     * @see LoadSettings.setSource
     */
    @Deprecated("use setImageSource instead", ReplaceWith("setImageSource(Uri.fromFile(File(imagePath)), deleteProtectedSource)", "android.net.Uri", "java.io.File"))
    fun setImageSourcePath(imagePath: String, deleteProtectedSource: Boolean): EditorLoadSettings {
        // Uri.fromFile turns the plain path into a file scheme Uri and encodes characters such as
        // spaces.
        return setImageSource(Uri.fromFile(File(imagePath)), deleteProtectedSource)
    }

    /**
     * This will set the image source with a given file Uri.
     * You can check if the source was loaded by listen to the event [Event.IMAGE_IS_BROKEN] or
     * [Event.SOURCE_IMAGE_INFO]
     *
     * @param imagePath            The image Uri
     * @param deleteProtectedSource Passed on to [LoadSettings.setSource].
     * @see LoadSettings.setSource
     */
    fun setImageSource(imagePath: Uri, deleteProtectedSource: Boolean): EditorLoadSettings {
        return setSource(imagePath, deleteProtectedSource)
    }

    /**
     * @param source The image source uri to load as initial-state
     * @param deleteProtectedSource Passed on to [LoadSettings.setSource].
     * @see LoadSettings.setSource
     */
    private fun setSource(source: Uri?, deleteProtectedSource: Boolean = true) = apply {
        // apply returns this instance, so the public setters can be chained.
        settings.setSource(source, deleteProtectedSource)
    }

    /**
     * A self documented Method
     *
     * @param chunkRect the Rect to be test
     * @return true if this Rect is not contained in the image space
     */
    fun isRectOutsideTheRawImage(chunkRect: Rect): Boolean {
        // Always false while the source is broken. Otherwise a rect thinner than 2 px in either
        // direction also counts as outside. For a 100x50 image, (100,0,110,10) is outside because
        // left >= 100, while (90,40,110,60) overlaps and is not.
        return (!isSourceBroken
            && (chunkRect.width() < 2
                || chunkRect.height() < 2
                || chunkRect.right <= 0
                || chunkRect.bottom <= 0
                || chunkRect.left >= realImageSourceWidth
                || chunkRect.top >= realImageSourceHeight))


    }

    /**
     * @return true if this  [EditorLoadSettings] has any sourceWidth size
     */
    fun hasSize(): Boolean {
        // False until the source size is known, for example before loading or when loading failed.
        return !state.sourceSize.isZero
    }


    /**
     * @suppress
     */
    @Suppress("CanBeParameter")
    object Event {
        /**
         * Message has no data <br>
         * Notify if the source image could not be loaded. This event will be send once. <br>
         * Notify when the source image is loaded. This event will be send once. <br>
         * Notify when the source image information, like size are ready. This event will send multiple times.
         */
        const val IMAGE_IS_BROKEN: String = "EditorLoadSettings_IMAGE_IS_BROKEN"
        const val SOURCE_IMAGE: String = "EditorLoadSettings_SOURCE_IMAGE"
        const val SOURCE_IMAGE_INFO: String = "EditorLoadSettings_SOURCE_IMAGE_INFO"
    }

    /**
     * Returns a preview image of the current source, using [DEFAULT_IMAGE_SOURCE] as fallback.
     */
    @Deprecated("This method is removed without replacement")
    fun getPreviewImage(): Bitmap {
        return getPreviewImage(DEFAULT_IMAGE_SOURCE)
    }

    /**
     * Returns a preview image of the current source
     *
     * @param fallback is a image which will returned in case the [EditorLoadSettings.imageSource] is maybe broken
     * @return a preview scaled image to **64dp**
     */
    fun getPreviewImage(fallback: ImageSource): Bitmap {
        // 64dp converted to pixels, so at density 2.75 this is 176 px. This size is applied to the
        // source and the fallback.
        val size = (PESDK.getAppResource().displayMetrics.density
            * 64).roundToInt()
        // Tried in order: the loaded source, then the fallback, then a mutable ARGB_8888 copy of
        // the empty bitmap. The copy means callers never get the shared empty bitmap itself.
        val bitmap: Bitmap = state.imageSource?.getBitmap(size,
            size, false) ?: fallback.getBitmap(size, size, false) ?: // if image was broken
        BitmapFactoryUtils.NOTHING_BITMAP.copy(Bitmap.Config.ARGB_8888, true)
        return bitmap
    }


    /**
     * Constructor
     */
    constructor() : super()

    /**
     * Restore an instance from a given Parcel
     *
     * @param parcel the Parcel to restore from
     */
    protected constructor(parcel: Parcel) : super(parcel)


    /**
     * @suppress
     */
    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    companion object {

        @JvmField
        var PREVIEW_RESOLUTION_IN_DPI = 64

        /**
         * Fallback image source for the preview image.
         */
        private val DEFAULT_IMAGE_SOURCE = ImageSource.create(R.drawable.imgly_filter_preview_photo)

        /**
         * Use this creator to create [EditorLoadSettings] from a Parcel
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            // Goes through the protected parcel constructor, which hands restoring to
            // ImglySettings.
            override fun createFromParcel(`in`: Parcel): EditorLoadSettings {
                return EditorLoadSettings(`in`)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
