/*
 * Encodes frames drawn with OpenGL into an Android MediaCodec video encoder through its input
 * surface, and adds audio from the source through a second encoder when the source has an audio
 * track; both encoders write into one shared NativeMediaMuxer. The constructor opens the sources,
 * seeks them to the start time, creates the muxer, configures the codecs (which may change the
 * output size) and starts the encoders, either normally or in copy mode. For re-encoding, each
 * frame is drawn between enable() and disable() with addFrame(). In fast trim mode a single
 * copyRemainingFramesFromSource() call copies the source samples instead. finalizeVideo() must
 * come last: it ends the video stream and releases the encoders, the muxer and the surface.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.view.Surface

import java.io.IOException

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.ranges.downTo
import kotlin.ranges.step
import kotlin.reflect.KClass

import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.Trace

/**
 * Encodes video using the Android [MediaCodec] API and muxes it with a [NativeMediaMuxer].
 */
class NativeVideoEncoder(
        /**
         * The source to load the audio samples (and, in fast trim mode, the video samples) from, if available
         */
        sourceVideoUri: Uri? = null,
        private var outputFilePath: String,
        private var width: Int = 1280,
        private var height: Int = 720,
        private var frameRate: Int = 30,
        private var bitRate: Int = DEFAULT_BITRATE,
        private var mimeType: String = DEFAULT_MIME_TYPE,
        private var containerFormat: Int = 0,
        private var startAtNanosecond: Long,
        private var endAtNanosecond: Long,
        private var iFrameIntervalInSeconds: Int = DEFAULT_IFRAME_INTERVAL,
        /**
         * Fast trim mode copies the selected part of the source video without re-encoding the frames.
         * In this mode [addFrame] does nothing and [copyRemainingFramesFromSource] copies the source samples.
         */
        val fastTrimMode: Boolean = false
) {

    /**
     * The export's call ([ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo]), with
     * its names: format is the video mime type; allowTrimMode turns on the fast trim mode.
     */
    constructor(videoSource: Uri?, outputFile: String, width: Int, height: Int, fps: Int, bitRate: Int, format: String,
                startTime: Long, endTime: Long, iFrameInterval: Int, allowTrimMode: Boolean) : this(
            sourceVideoUri = videoSource, outputFilePath = outputFile, width = width, height = height,
            frameRate = fps, bitRate = bitRate, mimeType = format, startAtNanosecond = startTime,
            endAtNanosecond = endTime, iFrameIntervalInSeconds = iFrameInterval, fastTrimMode = allowTrimMode)

    /**
     * Sized in configureVideoCodec to the final, possibly adjusted, width and height, so drawing
     * fills the whole encoder surface.
     */
    private val viewport: GlViewport by lazy { GlViewport() }

    /**
     * Shader program that addFrame uses to copy the given texture onto the encoder's input
     * surface.
     */
    private val glProgramShapeDraw: GlProgramShapeDraw by lazy { GlProgramShapeDraw() }

    /**
     * Wraps the codec's input surface; each swapBuffers on it hands one drawn frame to the video
     * encoder.
     */
    private lateinit var inputSurface: VideoEncoderInputSurface
    private lateinit var muxer: NativeMediaMuxer

    private lateinit var videoEncoder: NativeCodecEncoder
    /**
     * Stays null when no source Uri was given, when opening the AudioSource failed, or when the
     * source has no audio track.
     */
    private var audioEncoder: NativeCodecEncoder? = null

    /**
     * Timestamp of the most recent frame from addFrame; the setter lets a caller override it.
     */
    private var presentationTimeNanoseconds: Long = 0L
    /**
     * Counts frames passed to addFrame; used to derive timestamps when none is given.
     */
    private var encodedFrameCount: Int = 0

    init {
        // The start time is divided by 1000 to convert nanoseconds to microseconds for seekTo. A
        // failure only prints the stack trace and yields null, so the export continues without
        // audio.
        val audioSource: AudioSource? = sourceVideoUri?.let {
            try {
                AudioSource.create(it).also {
                    it.seekTo(startAtNanosecond / 1000, 0)
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }
        }

        // The source video is opened only in fast trim mode, where its samples are copied instead
        // of re-encoded.
        val videoSource: VideoSource? = fastTrimMode.takeIf { it }?.let { sourceVideoUri?.let {
            try {
                VideoSource.create(it).also {
                    it.seekTo(startAtNanosecond / 1000, 0)
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }
        } }

        try {
            // The muxer has to exist before the encoders, because each NativeCodecEncoder writes
            // into it.
            muxer = NativeMediaMuxer(outputFilePath, containerFormat)
        } catch (ioe: IOException) {
            throw RuntimeException("MediaMuxer creation failed", ioe)
        }


        // configureVideoCodec may change width and height to a size the codec supports, and it
        // configures the codec before the input surface is requested.
        val videoEncoderCodec = configureVideoCodec()
        // MediaCodec only allows createInputSurface after configure and before start, which is why
        // this sits between the two.
        val surface: Surface = videoEncoderCodec.createInputSurface()
        inputSurface = VideoEncoderInputSurface(surface)
        videoEncoder = NativeCodecEncoder(muxer, videoEncoderCodec, startAtNanosecond, endAtNanosecond, videoSource)

        if (audioSource != null && audioSource.hasAudio()) {
            val audioEncoderCodec = configureAudioCodec(audioSource)
            audioEncoder = NativeCodecEncoder(muxer, audioEncoderCodec, startAtNanosecond, endAtNanosecond, audioSource)
        }

        // Copy mode and normal start are exclusive; the audio encoder always follows the same mode
        // as the video encoder.
        if (fastTrimMode) {
            videoEncoder.startCopyMode()
            audioEncoder?.startCopyMode()
        } else {
            videoEncoder.start()
            audioEncoder?.start()
        }
    }

    fun getPresentationTimeNanoseconds(): Long = presentationTimeNanoseconds

    fun setPresentationTimeNanoseconds(value: Long) {
        presentationTimeNanoseconds = value
    }

    /**
     * A negative presentationTimeNanoseconds means the time is derived from frameRate and
     * encodedFrameCount. For example, at 30 fps the fourth frame (count 3) gets 1e9 / 30 * 3 =
     * 100,000,000 ns. Audio is pulled up to that time before drawing, so the two tracks reach the
     * muxer roughly interleaved. enable() must have been called first so that GL draws into the
     * encoder surface.
     */
    fun addFrame(texture: GlTexture, presentationTimeNanoseconds: Long = -1) {
        // If in FastTrim mode we do not need this call.
        if (fastTrimMode) return
        // Calculate the presentation time the frame will play with the given FPS.
        val presentationTime = presentationTimeNanoseconds.takeIf { it >= 0 } ?: (1_000_000_000L / frameRate.toFloat() * encodedFrameCount).roundToLong()

        // Set the presentation time
        this.presentationTimeNanoseconds = presentationTime

        // Pull the next encoded audio frames
        audioEncoder?.decodeSource(presentationTime)

        // Draw the texture to the surface
        glProgramShapeDraw.apply {
            use()
            setUniformImage(texture)
            blitToViewPort()
        }

        // Apply the current timestamp for the frames between this last frame and the next
        inputSurface.setPresentationTime(this.presentationTimeNanoseconds)

        // Incremented after the time is computed, so the first derived frame is stamped 0.
        encodedFrameCount++

        // Flush the rendering with swapBuffer, giving the current single frame to the video encoder.
        inputSurface.swapBuffers()
    }


    /**
     * Copies the source samples up to endAtNanosecond. Audio is allowed 100,000 ns more than
     * video. The result is the later of the two last copied timestamps, and -1 stands in for audio
     * when there is no audio encoder.
     */
    fun copyRemainingFramesFromSource(): Long {
        Trace.out("Encode", "copyRemainingFramesFromSource")
        val presentationTimeVideo = videoEncoder.copySourceSample(endAtNanosecond)
        val presentationTimeAudio = audioEncoder?.copySourceSample(endAtNanosecond + 100_000) ?: -1L

        Trace.out("Encode", "video", presentationTimeVideo)
        return max(presentationTimeVideo, presentationTimeAudio)
    }

    /**
     * Enables the Surface as Output target for GL
     * and clears the buffers
     */
    fun enable() {
        // Makes the encoder surface the GL target, then clears it to opaque black so that areas
        // the blit does not cover stay black.
        inputSurface.enable()
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        viewport.enable()
    }

    /**
     * disables this surface
     */
    fun disable() {
        inputSurface.disable()
        viewport.disable()
    }

    /**
     * The end of stream has to be signalled before releaseEncoder stops the encoders; the encoder
     * can only be used once, since everything is released afterwards.
     */
    fun finalizeVideo() {
        videoEncoder.signalEndOfInputStream()
        releaseEncoder()
    }


    /**
     * On Lollipop and later, the width is stepped down by widthAlignment from the aligned start
     * value. For each width the height is derived from the requested aspect ratio, rounded to the
     * nearest multiple of heightAlignment and clamped to the supported heights. The pair with the
     * smallest aspect error is kept. A later width must be strictly better, so on ties the widest
     * one wins: with 1280x720 and 16 alignment, the first candidate 1280x720 has error 0 and
     * stays.
     */
    private fun configureVideoCodec(): MediaCodec {
        val videoCodec = try {
            createVideoCodec(mimeType, width, height)
        } catch (e: IOException) {
            e.printStackTrace()
            throw RuntimeException()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoCodec.codecInfo.getCapabilitiesForType(mimeType).apply {
                videoCapabilities.apply {
                    var lastError = Float.MAX_VALUE
                    var bestWidth = width
                    var bestHeight = height
                    val originalAspectRatio = width.toFloat() / height
                    (supportedWidths.upper.butMax(width) / widthAlignment * widthAlignment downTo supportedWidths.lower step widthAlignment).forEach { checkWidth ->
                        // Calculate the height for all supported width sizes and get the error for aspect ratio
                        val aspectRatioHeight = (checkWidth / originalAspectRatio).roundToInt()
                            .let { aspectRatioHeight ->
                                // Align the height for the supported height
                                (if ((aspectRatioHeight % heightAlignment).toFloat() / heightAlignment < .5) {
                                    // Round down before average
                                    aspectRatioHeight - (aspectRatioHeight % heightAlignment)
                                } else {
                                    // The height is rounded up to the next multiple of
                                    // heightAlignment. For example, 405 with alignment 16 gives 405
                                    // + 11 = 416.
                                    aspectRatioHeight + ((heightAlignment - aspectRatioHeight % heightAlignment) % heightAlignment)
                                })
                                    // Restrict to the supportedHeightsRange
                                    .let { alignedHeight ->
                                        getSupportedHeightsFor(checkWidth).clamp(alignedHeight)
                                    }
                            }

                        // Calculate the aspect ratio error for this height
                        val error = abs(checkWidth.toFloat() / aspectRatioHeight - originalAspectRatio)

                        // If this error is lower then the last one.
                        if (error < lastError) {
                            bestWidth = checkWidth
                            bestHeight = aspectRatioHeight
                            lastError = error
                        }
                    }
                    width = bestWidth
                    height = bestHeight
                }
            }
        } else {
            // Without capability info, pad both sizes up to a multiple of 16

            height += (16 - height % 16) % 16
            width += (16 - width % 16) % 16
        }

        viewport.set(0, 0, width, height)

        val outFormat = MediaFormat.createVideoFormat(mimeType, width, height)
        // COLOR_FormatSurface is required because the frames arrive through the input surface and
        // not through byte buffers.
        outFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameIntervalInSeconds)

        // If configure fails, the codec is released before the exception is rethrown, so a failed
        // setup keeps no codec.
        try {
            videoCodec.configure(
                    outFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
            )
        } catch (e: Exception) {
            videoCodec.release()
            throw e
        }

        return videoCodec
    }

    /**
     * This falbacks will only use null values if its save to set a null value to MediaCodec::configure() / MediaFormat::set* functions
     */
    private class AutoFallbackRule(val type: KClass<*>, vararg val fallbacks: Any?)

    /**
     * Tries every combination of source values and fallbacks as a mixed-radix counter. Each rule
     * contributes fallbacks.size + 1 choices, so the rules here give 2 * 3 * 3 * 2 * 2 = 72 tries.
     * tryCount 0 uses only the source values. tryCount 2 keeps the source mime and takes sample
     * rate fallback 0 (48000). The first format that configures successfully is returned.
     */
    private fun configureAudioCodec(audioSource: AudioSource): MediaCodec {
        val outFormat = MediaFormat()
        outFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE)
        outFormat.setInteger(
                MediaFormat.KEY_SAMPLE_RATE,
                audioSource.sampleRate
        )
        outFormat.setInteger(
                MediaFormat.KEY_CHANNEL_COUNT,
                audioSource.channelCount
        )

        outFormat.setInteger(
                MediaFormat.KEY_CHANNEL_MASK,
                audioSource.channelMode
        )

        outFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioSource.bitRate)

        /**
         * 8 * 4096 = 32768 bytes, set on every tried format.
         */
        val maxInputSize = 8 * 4096

        // Try all available combination to encode audio
        val tryMaxCombinations = autoFormatRules.map { it.second.fallbacks.size + 1 }.fold(1) { acc, i -> acc * i }
        (0 until tryMaxCombinations).forEach { tryCount ->
            try {
                // CurrentFormat to try:
                val tryFormat = MediaFormat()

                // The digit for a rule is tryCount divided by the product of the earlier rules'
                // sizes, modulo this rule's size, minus one; so the first rule changes fastest.
                autoFormatRules.forEachIndexed { ruleId, (_, autoFallbackRule) ->
                    val key = autoFormatRules[ruleId].first
                    // -1 keeps the source value, otherwise the index of the fallback to use
                    val fallbackIndex = autoFormatRules
                            .map { it.second.fallbacks.size + 1 }
                            .take(ruleId)
                            .fold(1) { acc, i -> acc * i }
                            .let { tryCount / it }
                            .let {
                                it % (autoFallbackRule.fallbacks.size + 1) - 1
                            }

                    // When the chosen value is null, ?.let skips the setter and the key stays
                    // absent from tryFormat.
                    when (autoFallbackRule.type) {
                        String::class -> (
                                if (fallbackIndex == -1) outFormat.getString(key) else autoFallbackRule.fallbacks[fallbackIndex]
                                        )?.let { tryFormat.setString(key, it as String) }
                        Int::class -> (
                                if (fallbackIndex == -1) outFormat.getInteger(key) else autoFallbackRule.fallbacks[fallbackIndex]
                                        )?.let { tryFormat.setInteger(key, it as Int) }

                        else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
                    }
                }

                tryFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize)
                // return leaves configureAudioCodec entirely on the first success. A configure
                // failure releases this codec and rethrows to the outer catch, which logs it and
                // moves on to the next combination.
                return MediaCodec.createEncoderByType(AUDIO_MIME_TYPE).apply {
                    try {
                        configure(
                                tryFormat,
                                null,
                                null,
                                MediaCodec.CONFIGURE_FLAG_ENCODE
                        )
                    } catch (e: Exception) {
                        release()
                        throw e
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
                //  Retry with next rule combination
            }
        }
        /**
         * Reached only after all combinations have failed.
         */
        throw IllegalStateException("AudioEncoder not supported")
    }

    /**
     * Returns the first encoder not in excludedCodecs that lists the mime type and supports the
     * exact size. Failing that, it returns the first such encoder whose maximum width and height
     * are each large enough, even if the exact size is unsupported. Below Lollipop it always
     * returns null.
     */
    private fun findVideoCodec(mimeType: String,
                               requiredWidth: Int,
                               requiredHeight: Int,
                               excludedCodecs: List<String>? = null): String? {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var matchingCodecName: String? = null

            val mediaCodecList = MediaCodecList.getCodecCount()
            (0 until mediaCodecList).forEach { index ->
                val mediaCodecInfo = MediaCodecList.getCodecInfoAt(index)
                // Only consider encoders that are not excluded
                if (mediaCodecInfo.isEncoder) {
                    if (excludedCodecs?.contains(mediaCodecInfo.name) != true) {
                        mediaCodecInfo.supportedTypes.forEach { type ->
                            if (type.equals(mimeType, ignoreCase = true)) {

                                val caps = mediaCodecInfo.getCapabilitiesForType(mimeType)
                                val videoCap = caps.videoCapabilities
                                if (videoCap.isSizeSupported(requiredWidth, requiredHeight)) {
                                    return mediaCodecInfo.name
                                } else if (matchingCodecName == null
                                        && videoCap.supportedWidths.upper >= requiredWidth
                                        && videoCap.supportedHeights.upper >= requiredHeight) {
                                    matchingCodecName = mediaCodecInfo.name
                                }
                            }
                        }
                    }
                }
            }
            return matchingCodecName
        } else {
            return null
        }
    }

    /**
     * Uses the codec name found by findVideoCodec when there is one, and otherwise lets MediaCodec
     * pick an encoder for the mime type.
     */
    private fun createVideoCodec(mimeType: String,
                                 requiredWidth: Int,
                                 requiredHeight: Int,
                                 excludedCodecs: List<String>? = null): MediaCodec {
        findVideoCodec(mimeType, requiredWidth, requiredHeight, excludedCodecs)?.let { mediaCodecName ->
            return MediaCodec.createByCodecName(mediaCodecName)
        } ?: return MediaCodec.createEncoderByType(mimeType)
    }


    /**
     * Releases encoder resources.
     */
    private fun releaseEncoder() {
        // The encoders stop before the muxer is released, and the input surface is released last.
        videoEncoder.stop()
        audioEncoder?.stop()
        muxer.release()
        inputSurface.release()
    }

    companion object {
        const val TAG = "encoder"

        /** The default bit rate of the video */
        private const val DEFAULT_BITRATE: Int = 10000000

        /**
         * Passed as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds.
         */
        private const val DEFAULT_IFRAME_INTERVAL: Int = 2 // 2 seconds between I-frames

        private const val DEFAULT_MIME_TYPE: String = "video/avc"
        private const val AUDIO_MIME_TYPE = "audio/mp4a-latm" // Advanced Audio Coding

        /**
         * The order of this array matters
         */
        private var autoFormatRules = arrayOf(
                // Fallback mime
                MediaFormat.KEY_MIME to AutoFallbackRule(
                        String::class,
                        AUDIO_MIME_TYPE),
                MediaFormat.KEY_SAMPLE_RATE to AutoFallbackRule(
                        Int::class,
                        48000, 44100),
                MediaFormat.KEY_CHANNEL_COUNT to AutoFallbackRule(
                        Int::class,
                        2,1),
                MediaFormat.KEY_CHANNEL_MASK to AutoFallbackRule(
                        Int::class, null),
                MediaFormat.KEY_BIT_RATE to AutoFallbackRule(
                        Int::class,
                        128000)
        )
    }
}
