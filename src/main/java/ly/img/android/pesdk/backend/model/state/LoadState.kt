package ly.img.android.pesdk.backend.model.state

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This state keeps the image source information.
 */
open class LoadState : ImglyState() {

    enum class SourceType { UNKNOWN, BROKEN, IMAGE, VIDEO, MOTION_PHOTO }

    /**
     * This is the image source.
     */
    var imageSource: ImageSource? = null
        get() = if (product == IMGLYProduct.PESDK) field else null
        /**
         * The getter hides the value unless the product is PESDK, so it reads null under VESDK
         * even after it is assigned.
         */
        protected set

    /**
     * This is the video source.
     */
    var videoSource: VideoSource? = null
        get() = if (product == IMGLYProduct.VESDK) field else null
        /**
         * The getter hides the value unless the product is VESDK.
         */
        protected set

    var sourceType = SourceType.UNKNOWN

    /**
     * Returns the size of the image or video.
     */
    val sourceSize : ImageSize
        get() = imageSource?.size ?: videoSource?.size ?: ImageSize.ZERO

    private val settings: LoadSettings by lazy(stateHandlerResolve())

    private var isSourceInfoLoading = false

    /**
     * Loads information of the image and video source which can take some time,
     * e.g. reading the metadata of a file on disk
     *
     */
    protected fun loadSourceInfo(editorShowState: EditorShowState) {
        // Returns when the editor is not ready or a load is already queued. The flag is only
        // cleared near the end of loadSourceInfo().
        if (!editorShowState.isReady || isSourceInfoLoading)
            return
        isSourceInfoLoading = true
        ThreadUtils.getWorker().addTask(object : ThreadUtils.ReplaceThreadRunnable("ImageSourcePathLoad") {

            override fun run() {
                loadSourceInfo()
                // Sent after loadSourceInfo() has already sent IS_READY and any broken or
                // unsupported events.
                dispatchEvent(Event.SOURCE_INFO)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
    }

    fun loadSourceInfo() {
        val source = settings.source
        if (source == null) {
            sourceType = SourceType.BROKEN
            isSourceInfoLoading = false
            dispatchEvent(Event.IS_READY)
            notifyIfSourceIsBrokenOrUnsupported()
            return
        }

        val imageSource = ImageSource.create(source)
        if (imageSource.isSupportedImage) {
            this.imageSource = imageSource
            sourceType = SourceType.IMAGE
        }

        // This reads the filtered getter. Under VESDK it is always null, so the video path is
        // always probed there.
        if (this.imageSource == null) {
            val videoSource = VideoSource.create(source)
            if (videoSource.isSupportedVideoContainer) {
                this.videoSource = videoSource
                sourceType = SourceType.VIDEO
            }
            this.videoSource = videoSource
        }

        isSourceInfoLoading = false
        // An unresolved source becomes BROKEN, so isSourceInfoReady is true after a load finishes.
        if (SourceType.UNKNOWN == sourceType)
            sourceType = SourceType.BROKEN

        dispatchEvent(Event.IS_READY)
        notifyIfSourceIsBrokenOrUnsupported()
    }

    /**
     * Send [Event.IMAGE_IS_BROKEN] or [Event.SOURCE_IS_UNSUPPORTED] if, based on the
     * image source type, the image is broken or the provided product does not support the provided image source.
     */
    private fun notifyIfSourceIsBrokenOrUnsupported() {
        if (SourceType.BROKEN == sourceType)
            dispatchEvent(Event.IMAGE_IS_BROKEN)
        // A BROKEN source also counts as unsupported under PESDK or VESDK, so both events are
        // sent.
        if (isSourceTypeUnsupported)
            dispatchEvent(Event.SOURCE_IS_UNSUPPORTED)
    }

    /**
     * Products other than PESDK and VESDK are never reported as unsupported.
     */
    private val isSourceTypeUnsupported : Boolean
        get() = ((IMGLYProduct.PESDK == product
                && SourceType.IMAGE != sourceType)
                || (IMGLYProduct.VESDK == product
                && SourceType.VIDEO != sourceType))

    val isSourceInfoReady : Boolean
        get() = sourceType != SourceType.UNKNOWN

    object Event {
        private const val CLASS = "LoadState"
        const val SOURCE_INFO = "$CLASS.SOURCE_INFO"
        const val IMAGE_IS_BROKEN = "$CLASS.IMAGE_IS_BROKEN"
        const val SOURCE_IS_UNSUPPORTED = "$CLASS.SOURCE_IS_UNSUPPORTED"
        const val IS_READY = "$CLASS.IS_READY"
    }
}
