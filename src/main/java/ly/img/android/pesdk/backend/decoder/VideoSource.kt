package ly.img.android.pesdk.backend.decoder

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.Surface
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.getAssetResourceFileDescriptor
import ly.img.android.pesdk.utils.isAssetResource

/**
 * The video track of a file, resource or asset: its info (size, rotation, duration, frame rate,
 * bit rate) and its decoding, either onto a [Surface] for the preview or as compressed samples
 * for a copy into the export.
 */
class VideoSource : MediaSource {
    ///region Source

    private val sourceType: SOURCE_TYPE
    val resourceId: Int
    val uri: Uri?
    private val headers: Map<String, String>

    private enum class SOURCE_TYPE { RESOURCE, ASSET, URI, NONE }

    private constructor(resourceId: Int) {
        this.sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
        this.uri = null
        this.headers = emptyMap()
    }

    private constructor(uri: Uri, headers: Map<String, String>?) {
        this.sourceType = if (isAssetResource(uri)) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.resourceId = 0
        this.uri = uri
        this.headers = headers ?: emptyMap()
    }

    fun hasResourceId(): Boolean = sourceType == SOURCE_TYPE.RESOURCE

    private fun fileDescriptor(): AssetFileDescriptor? = when (sourceType) {
        SOURCE_TYPE.RESOURCE -> IMGLY.getAppResource().openRawResourceFd(resourceId)
        SOURCE_TYPE.ASSET -> getAssetResourceFileDescriptor(uri!!)
        else -> null
    }

    private var extractorInstance: MediaExtractor? = null

    /**
     * Opened on first use, with the first video track selected.
     */
    val extractor: MediaExtractor
        get() = extractorInstance ?: MediaExtractor().also { extractor ->
            try {
                if (sourceType == SOURCE_TYPE.URI) {
                    extractor.setDataSource(IMGLY.getAppContext(), uri!!, headers)
                } else {
                    fileDescriptor()?.use { extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                }
                videoTrackIndex = (0 until extractor.trackCount).firstOrNull {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") ?: false
                } ?: -2
                if (videoTrackIndex >= 0) extractor.selectTrack(videoTrackIndex)
            } catch (e: Exception) {
                extractor.release()
                throw e
            }
            extractorInstance = extractor
        }

    /**
     * -1 until the extractor is opened, -2 when the source has no video track.
     */
    var videoTrackIndex: Int = -1
        private set

    /**
     * True when the source opens as a media container with a video track.
     */
    val isSupportedVideoContainer: Boolean
        get() = try {
            extractor
            videoTrackIndex >= 0
        } catch (e: Exception) {
            false
        }

    ///endregion

    ///region Info

    val videoFormat: MediaFormat by lazy { extractor.getTrackFormat(videoTrackIndex) }

    private fun formatNumber(key: String): Number? = if (videoFormat.containsKey(key)) {
        // Some containers store the frame rate as a float.
        try {
            videoFormat.getInteger(key)
        } catch (e: ClassCastException) {
            videoFormat.getFloat(key)
        }
    } else null

    /**
     * Reads through a [MediaMetadataRetriever] opened on the source; null when that fails.
     */
    private fun <T> retrieve(read: (MediaMetadataRetriever) -> T?): T? = try {
        val retriever = MediaMetadataRetriever()
        try {
            if (sourceType == SOURCE_TYPE.URI) {
                retriever.setDataSource(IMGLY.getAppContext(), uri!!)
            } else {
                fileDescriptor()?.use { retriever.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            }
            read(retriever)
        } finally {
            retriever.release()
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Reads one value: what the track format lacks.
     */
    private fun metadata(key: Int): String? = retrieve { it.extractMetadata(key) }

    /**
     * The key frame nearest to the time, scaled so its shorter side is [size] pixels; null when no
     * frame can be read.
     */
    fun getThumbnail(timeInMicroseconds: Long, size: Int): Bitmap? =
        retrieve { it.getFrameAtTime(timeInMicroseconds, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) }?.let { frame ->
            val scale = size.toFloat() / minOf(frame.width, frame.height)
            Bitmap.createScaledBitmap(frame, (frame.width * scale).toInt() butMin 1, (frame.height * scale).toInt() butMin 1, true)
        }

    /**
     * The stored frame size, before the rotation.
     */
    val width: Int by lazy { formatNumber(MediaFormat.KEY_WIDTH)?.toInt() ?: 0 }
    val height: Int by lazy { formatNumber(MediaFormat.KEY_HEIGHT)?.toInt() ?: 0 }

    /**
     * Degrees, clockwise, the frames are turned by for showing.
     */
    val rotation: Int by lazy {
        formatNumber(MediaFormat.KEY_ROTATION)?.toInt()
            ?: metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull()
            ?: 0
    }

    /**
     * The shown size: the frame size with the rotation applied.
     */
    val size: ImageSize
        get() = ImageSize(width, height, rotation)

    /**
     * -1 when unknown.
     */
    val durationInMicroseconds: Long by lazy {
        if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
            videoFormat.getLong(MediaFormat.KEY_DURATION)
        } else {
            metadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.times(1000) ?: -1L
        }
    }

    val frameRate: Int by lazy {
        formatNumber(MediaFormat.KEY_FRAME_RATE)?.toInt()?.takeIf { it > 0 } ?: DEFAULT_FRAME_RATE
    }

    val bitRate: Int by lazy {
        formatNumber(MediaFormat.KEY_BIT_RATE)?.toInt()
            ?: metadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
            ?: DEFAULT_BIT_RATE
    }

    ///endregion

    ///region Compressed samples (copy mode)

    override fun getFormat(): MediaFormat = videoFormat

    override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(
        formatNumber(MediaFormat.KEY_MAX_INPUT_SIZE)?.toInt() ?: (width * height).butMin(MIN_SAMPLE_BUFFER)
    )

    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val sampleSize = extractor.readSampleData(buffer, 0)
        info.size = sampleSize.butMin(0)
        info.flags = extractor.sampleFlags
        if (sampleSize < 0) info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        info.presentationTimeUs = extractor.sampleTime
        info.offset = 0
        extractor.advance()
    }

    ///endregion

    ///region Decoder

    val bufferInfo = MediaCodec.BufferInfo()

    var currentDecoder: MediaCodec? = null
        private set
    private var decoderInputBuffers: InputBufferCompat? = null
    private var decoderOutputBuffers: OutputBufferCompat? = null

    @Volatile
    var inputAvailable = true
    @Volatile
    var outputAvailable = true

    @Volatile
    var lastFramePresentationTimeInMicroseconds = -1L

    private var outputSurface: Surface? = null

    /**
     * The surface the preview decoder renders to.
     */
    val surface: Surface?
        get() = outputSurface

    fun setSurface(surface: Surface) {
        outputSurface = surface
    }

    /**
     * Decoders that failed on this source; [initDecoder] passes them over.
     */
    private val excludedDecoders = mutableListOf<String>()

    /**
     * Creates and starts a decoder for the video track that renders to surface (null: to
     * buffers), in place of any earlier one.
     */
    fun initDecoder(surface: Surface?): MediaCodec {
        releaseDecoder()
        val mime = videoFormat.getString(MediaFormat.KEY_MIME)!!
        val name = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            !info.isEncoder && info.name !in excludedDecoders && info.supportedTypes.any { it.equals(mime, ignoreCase = true) }
        }?.name
        val decoder = if (name != null) MediaCodec.createByCodecName(name) else MediaCodec.createDecoderByType(mime)
        try {
            decoder.configure(videoFormat, surface, null, 0)
            decoder.start()
        } catch (e: Exception) {
            decoder.release()
            throw e
        }
        decoderInputBuffers = InputBufferCompat(decoder)
        decoderOutputBuffers = OutputBufferCompat(decoder)
        currentDecoder = decoder
        inputAvailable = true
        outputAvailable = true
        return decoder
    }

    /**
     * Drops the current decoder and keeps it from being chosen again; the next [initDecoder]
     * takes another one.
     */
    fun swapBrokenDecoder() {
        currentDecoder?.name?.let { excludedDecoders.add(it) }
        releaseDecoder()
    }

    /**
     * Queues the next sample into the decoder. Returns 0 once the end of the track is queued, 1
     * otherwise (also when no input buffer was free within the timeout).
     */
    fun queueInput(decoder: MediaCodec): Int {
        val index = decoder.dequeueInputBuffer(DECODER_TIMEOUT)
        if (index < 0) return 1
        val buffer = decoderInputBuffers?.get(index) ?: return 0
        val sampleSize = extractor.readSampleData(buffer, 0)
        return if (sampleSize >= 0) {
            decoder.queueInputBuffer(index, 0, sampleSize, extractor.sampleTime, 0)
            extractor.advance()
            1
        } else {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            0
        }
    }

    /**
     * Decodes to buffers and hands on each decoded frame. Returns false at the end of the track.
     */
    override fun pullNextRawData(onFrameReached: (MediaCodec.BufferInfo, ByteArray) -> Unit): Boolean {
        val decoder = currentDecoder ?: initDecoder(null)
        if (inputAvailable) inputAvailable = queueInput(decoder) != 0
        val index = decoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT)
        if (index >= 0) {
            val chunk = ByteArray(bufferInfo.size)
            decoderOutputBuffers?.get(index)?.get(chunk)
            decoder.releaseOutputBuffer(index, false)
            onFrameReached(bufferInfo, chunk)
            outputAvailable = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
        }
        return outputAvailable
    }

    private fun releaseDecoder() {
        currentDecoder?.let {
            try {
                it.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        currentDecoder = null
    }

    ///endregion

    ///region Controls

    private val isPaused = AtomicBoolean(false)

    val isDecoderRunning: Boolean
        get() = !isPaused.get()

    fun pause() {
        isPaused.set(true)
    }

    fun play() {
        isPaused.set(false)
    }

    /**
     * Moves the extractor to timeUs and drops what the decoder holds from before.
     */
    fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
        extractor.seekTo(timeUs, mode)
        currentDecoder?.flush()
        inputAvailable = true
        outputAvailable = true
    }

    fun release() {
        releaseDecoder()
        extractorInstance?.release()
        extractorInstance = null
    }

    ///endregion

    companion object {
        private const val DECODER_TIMEOUT = 1000L
        private const val DEFAULT_FRAME_RATE = 30
        private const val DEFAULT_BIT_RATE = 10_000_000
        private const val MIN_SAMPLE_BUFFER = 1024 * 1024

        @JvmStatic
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null): VideoSource = VideoSource(uri, headers)

        @JvmStatic
        fun create(resourceId: Int): VideoSource = VideoSource(resourceId)
    }
}
