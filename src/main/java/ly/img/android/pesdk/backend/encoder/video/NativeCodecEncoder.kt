package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.os.Build
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableLoop
import ly.img.android.pesdk.utils.TerminableThread

/**
 * Wrapper around [MediaCodec].
 * Works as standalone or as decoder-encoder fusion with [ly.img.android.pesdk.backend.decoder.MediaSource].
 *
 * @param muxer The muxer to wrap.
 * @param codec The codec to wrap.
 * @param startAtNanosecond Defines the offset from beginning the encoding.
 * @param endAtNanosecond Defines the the time to end the encoding.
 * @param copySource Defines if the encoding source it also a [MediaSource].
 */
class NativeCodecEncoder(private val muxer: NativeMediaMuxer,
                         private var codec: MediaCodec,
                         private var startAtNanosecond: Long = 0,
                         private var endAtNanosecond: Long = Long.MAX_VALUE,
                         private val copySource: MediaSource? = null) {
    companion object {
        /**
         * A zero timeout makes dequeueOutputBuffer return at once, so drainEncoder polls and never
         * blocks.
         */
        private const val TIMEOUT_IN_MICROSECONDS: Long = 0
        private const val DEBUG = false

        /** Returns the value for bufferFlag that is representing a [MediaCodec.BUFFER_FLAG_KEY_FRAME].
         * The returned value is depending of the sdk version.  */
        private val BUFFER_FLAG_KEY_FRAME = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodec.BUFFER_FLAG_KEY_FRAME
        } else {
            MediaCodec.BUFFER_FLAG_SYNC_FRAME
        }
    }


    private var bufferInfo = MediaCodec.BufferInfo()
    private var encoderOutputBuffers = OutputBufferCompat(codec)
    private var encoderInputBuffersLazy = lazy { InputBufferCompat(codec) }
    private val encoderInputBuffers: InputBufferCompat get() = encoderInputBuffersLazy.value

    /**
     * Starts at -1, and -1 / 1000 is 0 in Long division, so the first copySourceSample skips
     * nothing.
     */
    private var encodedPresentationTimeInNanoseconds: Long = -1 /* in nanoseconds. */

    @Suppress("JoinDeclarationAndAssignment")
    private var trackIndex: Int
    private var encoderAskToStop: Boolean = false
    private var endOfStreamIsFlushed = false

    private val terminableThread = SingletonReference<TerminableThread>(initializer = {
        TerminableThread { loop -> drainEncoder(loop) }
    })

    private var sampleBuffer: ByteBuffer? = null

    init {
        // -1 means no muxer track yet; startCopyMode and drainEncoder test for it.
        trackIndex = -1
        // Registering here makes the muxer count this encoder, so it starts only after every
        // encoder has added a track.
        muxer.addEncoder(this)
    }

    fun start() {
        codec.start()
        terminableThread.value.start()
    }

    private fun release() {
        val codec = codec
        try {
            codec.stop()
        } finally {
            codec.release()
        }
    }

    fun stop() {
        if (terminableThread.exists()) {
            /* Drain all remaining frames and send a EOS at the end */
            encoderAskToStop = true
            terminableThread.destroy { thread ->
                thread.terminateSync(false)
                release()
            }
        }
    }

    /**
     * Will stop this Encoder and starts the next one if any.
     */
    fun hotChangeCodec(codec: MediaCodec) {
        stop()
        this.codec = codec
        encoderOutputBuffers = OutputBufferCompat(codec)
        encoderInputBuffersLazy = lazy { InputBufferCompat(this.codec) }
        encoderAskToStop = false
        endOfStreamIsFlushed = false
        start()
    }

    /**
     * Will send all frames received by the [copySource]
     * to the encoder.
     * @param maxPresentationTimeInNanoseconds limits the timestamp of the sent frames.
     * @param sendEndOfStream if true it will send an EOS at the end, otherwise EOS shall be
     * send manually.
     */
    fun decodeSource(maxPresentationTimeInNanoseconds: Long, sendEndOfStream: Boolean = false) {
        while (decodeSourceFrame(maxPresentationTimeInNanoseconds, sendEndOfStream)) {
        }
    }

    /**
     * Will send all frames received by the [copySource]
     * to the encoder.
     * @param maxPresentationTimeInNanoseconds limits the timestamp of the sent frames.
     * @param sendEndOfStream if true it will send an EOS at the end, otherwise EOS shall be
     * send manually.
     * @return flag if a frame has been send and
     * a further call of the method wont get to much frames.
     */
    fun decodeSourceFrame(maxPresentationTimeInNanoseconds: Long = Long.MAX_VALUE,
                          sendEndOfStream: Boolean = false): Boolean {
        if (endOfStreamIsFlushed) {
            return false
        }
        // Stays MAX_VALUE when no frame gets queued, which makes isNotEnd false and ends the
        // caller's loop.
        var presentationTimeInNanoseconds: Long = Long.MAX_VALUE

        val notEndOfStream = copySource?.pullNextRawData { sourceInfo, rawData ->
            try {
                // Feed data to the encoder.
                // Frames before startAtNanosecond take no input buffer from the codec.
                val skipFrame = sourceInfo.presentationTimeUs - startAtNanosecond / 1000 < 0
                if (skipFrame) presentationTimeInNanoseconds = (sourceInfo.presentationTimeUs * 1000) - startAtNanosecond
                val encoderInputIndex = if (skipFrame) -1 else codec.dequeueInputBuffer(500 * 1000 /* microseconds time out */)
                if (encoderInputIndex >= 0) {
                    // Request an empty buffer.
                    val encoderInputBuffer = encoderInputBuffers[encoderInputIndex]

                    if (encoderInputBuffer != null) {
                        encoderInputBuffer.clear()
                    }

                    if (encoderInputBuffer != null) {
                        // Copy the raw data into the buffer.
                        encoderInputBuffer.put(rawData)

                        // Source time in µs minus the start offset, e.g. 2_000_000 µs -
                        // 500_000_000 ns / 1000 = 1_500_000 µs.
                        val presentationTimeInMicroseconds = sourceInfo.presentationTimeUs - startAtNanosecond / 1000
                        presentationTimeInNanoseconds = (sourceInfo.presentationTimeUs * 1000) - startAtNanosecond

                        // Frames before startAtNanosecond are not queued to the codec.
                        if (presentationTimeInMicroseconds >= 0) {
                            // The first frame at or past endAtNanosecond carries EOS, so the
                            // encoder finishes its output.
                            if (sourceInfo.presentationTimeUs * 1000 >= endAtNanosecond) {
                                sourceInfo.flags = sourceInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            }

                            // Send the raw data to the encoder.
                            codec.queueInputBuffer(encoderInputIndex,
                                    0,
                                    rawData.size,
                                    presentationTimeInMicroseconds,
                                    sourceInfo.flags)
                        }
                    }

                }
            } catch (e: Exception) {
                // Errors are only printed; that frame is lost and decoding goes on.
                e.printStackTrace()
            }
        } ?: return false

        val isNotEnd = notEndOfStream && presentationTimeInNanoseconds < maxPresentationTimeInNanoseconds
        if (sendEndOfStream && !isNotEnd) {
            codec.signalEndOfInputStream()
        }
        return isNotEnd
    }

    /**
     * Will add the format track of the [copySource] to the [muxer] and signal its a
     * copy mode.
     */
    fun startCopyMode() {
        // Only the first call adds a track; later calls keep the existing index.
        if (trackIndex < 0) {
            trackIndex = muxer.addTrack(this, copySource!!.format)
        }
    }

    /**
     * Will copy all frames received by the [copySource]
     * to the [muxer].
     * @param maxPresentationTimeInNanoseconds limits the timestamp of the passed frames.
     * @return the timestamp if a frame has been send and
     * its live point behind the maxPresentationTimeInNanoseconds and to further call
     * of the method wont get to much frames. return -1 if there is no need are more data
     * from the source at all and 0 if the muxer is not ready, the rest wont change.
     */
    fun copySourceSample(maxPresentationTimeInNanoseconds: Long = Long.MAX_VALUE): Long {
        if (copySource != null) {
            // 0 tells the caller to retry once every encoder has a track and the muxer has
            // started.
            if (!muxer.muxerStarted) {
                return 0
            }
            if (endOfStreamIsFlushed) {
                return -1
            }
            var needKeyFrame = false
            // On the first call a key frame is required, because the copied stream must begin on
            // one.
            if (sampleBuffer == null) {
                sampleBuffer = copySource.createSampleBuffer()
                needKeyFrame = true
            }

            val sampleBuffer = sampleBuffer!!
            // Samples older than the last encoded output are skipped, so copying resumes after
            // encoded frames without duplicates.
            val minSampleTimeUs = encodedPresentationTimeInNanoseconds / 1000

            // Skip samples already encoded and, on the first call, everything before a key frame.
            while (copySource.pullNextSampleData(sampleBuffer, bufferInfo).let {
                        bufferInfo.presentationTimeUs < minSampleTimeUs
                                && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
                    }
                    || (needKeyFrame && bufferInfo.flags and (BUFFER_FLAG_KEY_FRAME or MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)) {
            }

            val presentationTimeInNanoseconds = bufferInfo.presentationTimeUs * 1000
            var exceptTimeStamp = presentationTimeInNanoseconds < maxPresentationTimeInNanoseconds
            // Reaching the limit or the source EOS marks this sample as EOS; later calls then
            // return -1.
            if (!exceptTimeStamp || bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                endOfStreamIsFlushed = true
                exceptTimeStamp = false
            }
            muxer.writeSampleData(trackIndex, sampleBuffer, bufferInfo)

            return if (exceptTimeStamp) presentationTimeInNanoseconds else -1
        }

        return -1
    }

    /**
     * Will write all encoded data received from the [codec]
     * to the [muxer].
     * @param loop is teminated when [TerminableLoop.isAlive] return false;
     */
    internal fun drainEncoder(loop: TerminableLoop) {

        while (loop.isAlive && !endOfStreamIsFlushed) {
            // An encoder with a track waits for the muxer; one without must keep draining to
            // receive INFO_OUTPUT_FORMAT_CHANGED.
            if (!muxer.muxerStarted && trackIndex != -1) {
                Thread.sleep(1)
                continue
            }

            // Dequeue output buffer form codec.
            val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_IN_MICROSECONDS)

            if (encoderStatus >= 0) {
                // Get an encoder output buffer.
                val encodedData = encoderOutputBuffers[encoderStatus]
                        ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

                // Adding 999 keeps the whole microsecond: 40_000 µs becomes 40_000_999 ns, which
                // divides back to 40_000 µs.
                encodedPresentationTimeInNanoseconds = bufferInfo.presentationTimeUs * 1000 + 999

                // Codec config data is not written as a sample.
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    if (bufferInfo.size != 0) {
                        // Adjust the ByteBuffer values to match BufferInfo.
                        encodedData.position(bufferInfo.offset)
                        encodedData.limit(bufferInfo.offset + bufferInfo.size)

                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                    }
                }

                // Release output buffer.
                codec.releaseOutputBuffer(encoderStatus, false)

                // End of stream.
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    endOfStreamIsFlushed = true
                }
            } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                /* We get this State if we call it before an I-FRAME are in */
                if (encoderAskToStop) {
                    /* Encoder says there is no frame left and "askToStop" is set true.
                     * So its saver to stop, because there will be no I-FRAME in future */
                    loop.isAlive = false
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Before Lollipop the output buffer array can be replaced and must be fetched
                // again.
                encoderOutputBuffers.refresh()
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Should happen before receiving buffers, and should only happen once.
                // This MediaFormat is used to add the track to the muxer.
                val newFormat = codec.outputFormat

                // If this is the last encoder to add a track, this call also starts the muxer.
                trackIndex = muxer.addTrack(this, newFormat)
            } else {
                Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
                // Spin
            }
        }
    }

    fun signalEndOfInputStream() {
        // After EOS has been drained the signal is skipped; failures are only printed.
        if (!endOfStreamIsFlushed) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
