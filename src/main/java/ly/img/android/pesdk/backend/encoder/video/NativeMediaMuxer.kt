package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.IOException
import java.nio.ByteBuffer

/**
 * This function wraps around [MediaMuxer] to manage multiple [NativeCodecEncoder]s.
 *
 * @param outputFilePath Specify the output path, where the video will be exported.
 * @param containerFormat One of the OUTPUT_FORMAT constants specified in [MediaMuxer].
 */
class NativeMediaMuxer @Throws(IOException::class) constructor(outputFilePath: String,
                                                               containerFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {

    private val muxer: MediaMuxer
    private val encoders: MutableList<NativeCodecEncoder> = mutableListOf()
    private var trackCount: Int = 0

    /**
     * Volatile because drain threads read it while addTrack on another thread sets it.
     */
    @Volatile
    var muxerStarted: Boolean = false
        private set

    init {
        trackCount = 0

        muxer = MediaMuxer(outputFilePath, containerFormat)
    }

    /**
     * Adds an encoder to this MediaMuxer.
     */
    fun addEncoder(encoder: NativeCodecEncoder) {
        encoders.add(encoder)
    }


    /**
     * Notifies the muxer that a new encoder was started. This method will make sure, that all
     * tracks fo the encoding process will be set.
     * @return the track index produced by the [MediaMuxer].
     */
    @Synchronized
    fun addTrack(encoder: NativeCodecEncoder, mediaFormat: MediaFormat): Int {
        // MediaMuxer only accepts addTrack before start, so every track must be added first.
        val muxerTrackIndex = muxer.addTrack(mediaFormat)

        trackCount++

        if (trackCount == encoders.size) {
            muxer.start()
            muxerStarted = true
        }

        return muxerTrackIndex
    }

    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        try {
            // Failures are only printed and the sample is dropped.
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Stops and releases the muxer. Returns null if that fails.
     */
    fun release(): MediaMuxer? =
            try {
                // stop throws if the muxer never started, which gives null here.
                muxer.apply {
                    try {
                        stop()
                    } finally {
                        release()
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                null
            }

}
