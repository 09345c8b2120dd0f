/*
 * Decodes a video source into this GL surface texture on a background thread and can play its
 * audio on a second thread. Callers steer playback by publishing a fresh copy of VideoDecoderState
 * into a volatile field. The video loop reads the latest copy once per iteration, does any pending
 * seek under seekLock, pulls decoder output until a frame inside the time window renders, then
 * waits until that frame is due. Stream mode paces frames by the audio position or the system
 * clock and loops at the end of the stream. Frame-by-frame mode renders one frame per request,
 * using an atomic handshake with waitForNextFrame. Decoding starts on attach, or from setSource
 * once attached, and stops on release.
 */
package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.os.Build
import android.util.Log
import android.view.Surface

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.TerminableLoop
import ly.img.android.pesdk.utils.TerminableThread

/**
 * The 1x1 default size is replaced by the video's width and height when the decoder thread starts;
 * the class listens for new frames so it can call onUpdate.
 */
open class GlVideoTexture @JvmOverloads constructor(
        sizeX: Int = 1,
        sizeY: Int = 1
) : GlSurfaceTexture(sizeX, sizeY), SurfaceTexture.OnFrameAvailableListener {
    companion object {
        private const val DEBUG_FPS = false

        /**
         * Internal tag for logging.
         */
        const val TAG: String = "PESDK-Video-Decoder"
        /**
         * Sleep times in milliseconds for decoder loop iterations that do no decoding: PAUSE_WAIT
         * after stopVideo, SEEK_WAIT otherwise.
         */
        const val PAUSE_WAIT = 1000L
        const val SEEK_WAIT = 30L
    }

    private var videoSource: VideoSource? = null
    /**
     * Switching from false to true starts a new audio thread unless one will stay running;
     * switching to false ends the audio loop at its next check, because that loop runs only while
     * this is true.
     */
    @Volatile
    private var playAudio: Boolean = false
        set(value) {
            val startThread = value && !field && !isAudioDecoderRunning
            field = value
            if (startThread) {
                currentAudioDecoderThread = TerminableThread("audio decoder", audioDecoderRunnable)
                currentAudioDecoderThread!!.start()
            }
        }
    private var audioSource: AudioSource? = null
    /**
     * Fair lock that serializes seeks, pause and play on the video thread with each audio buffer
     * fill, so a fill never overlaps a seek.
     */
    private val seekLock = ReentrantLock(true)
    private val audioSeekLock = ReentrantLock(true)

    private var currentAudioDecoderThread: TerminableThread? = null
    private var currentVideoDecoderThread: TerminableThread? = null
    private var lastFramePullID = 0

    /**
     * True while the decoder can still produce frames. It ends the video loop and blocks audio
     * fills once cleared at end of stream (unless looping), in frame-by-frame mode when no frame
     * is left, or by stopVideoAndAudioDecoding.
     */
    @Volatile
    private var nextFrameAvailable = false
    /**
     * Frame-by-frame handshake: waitForNextFrame clears isFrameRendered and sets isFrameRequested;
     * the video loop consumes the request while waiting, and sets isFrameRendered once the frame
     * is posted or none is left.
     */
    private val isFrameRendered = AtomicBoolean(false)
    private val isFrameRequested = AtomicBoolean(false)

    /**
     * Optional callback to be called when a texture is updated.
     */
    var onUpdate: (() -> Unit)? = null

    /**
     * Metadata storage for useful time and state variables.
     */
    internal class VideoDecoderState : Recyclable {
        override var alsoRecyclable: Recyclable? = null
        var isKeyFrame = false
        var isInSeekMode = false
        /**
         * Set by stopVideo; the loop then sleeps temporalWaitTime instead of decoding, unless a
         * seek is pending.
         */
        var isInTemporalPausedMode = false

        /**
         * The presentation time of the current frame in nanoseconds.
         */
        var presentationTimeInNanoseconds = 0L

        /**
         * First frame time in frame-by-frame mode; frames before it pass without waiting for a
         * request.
         */
        var startAtNanosecond = 0L
        /**
         * Render window; the loop converts it to microseconds and drops decoded frames below the
         * minimum or past the upper bound derived from the maximum and the duration.
         */
        var minFrameTimeInNanoseconds: Long = 0L
        var maxFrameTimeInNanoseconds: Long = 0L
        var loopVideo = true
        var isInStreamMode = true
        /**
         * -1 means no seek is pending. The loop clears it after reading it unless seek mode is on,
         * so in seek mode the same target is sought again on every iteration.
         */
        var seekTimeInNanos = -1L
        var temporalWaitTime = SEEK_WAIT

        /**
         * Copies every field except alsoRecyclable, so obtain(state) yields a separate copy that a
         * caller can edit before publishing it.
         */
        fun set(decoderState: VideoDecoderState) {
            loopVideo = decoderState.loopVideo
            isKeyFrame = decoderState.isKeyFrame
            isInSeekMode = decoderState.isInSeekMode
            isInStreamMode = decoderState.isInStreamMode
            seekTimeInNanos = decoderState.seekTimeInNanos
            temporalWaitTime = decoderState.temporalWaitTime
            startAtNanosecond = decoderState.startAtNanosecond
            isInTemporalPausedMode = decoderState.isInTemporalPausedMode
            minFrameTimeInNanoseconds = decoderState.minFrameTimeInNanoseconds
            maxFrameTimeInNanoseconds = decoderState.maxFrameTimeInNanoseconds
            presentationTimeInNanoseconds = decoderState.presentationTimeInNanoseconds
        }

        override fun recycle() {
            Companion.recycle(this)
        }

        companion object : Recycler<VideoDecoderState>(5, {
            VideoDecoderState()
        }) {
            fun obtain(decoderState: VideoDecoderState): VideoDecoderState =
                    obtain().apply {
                        set(decoderState)
                    }
        }
    }

    /**
     * Reads the published state; the decoder thread sets it for each rendered frame from the
     * key-frame flag on API 21 or newer, and to false below that.
     */
    fun isKeyFrame(): Boolean {
        return videoDecoderState.isKeyFrame
    }

    fun getPresentationTimeInNanoseconds(): Long {
        return videoDecoderState.presentationTimeInNanoseconds
    }

    /**
     * Writers build a copy with obtain and assign it whole, so readers see one consistent set of
     * flags. The decoder thread also writes seekTimeInNanos, presentationTimeInNanoseconds and
     * isKeyFrame directly on the copy it holds.
     */
    @Volatile
    private var videoDecoderState = VideoDecoderState()
    private val videoDecoderRunnable = DoExtractVideoFrames()
    private val audioDecoderRunnable = DoExtractAudioFrames()

    /**
     * Publishes a copy that carries the new value; the loop applies it at its next iteration.
     */
    var minFrameTimeInNanoseconds: Long
        get() = videoDecoderState.minFrameTimeInNanoseconds
        set(value) {
            videoDecoderState = VideoDecoderState.obtain(videoDecoderState).apply {
                minFrameTimeInNanoseconds = value
            }
        }

    var maxFrameTimeInNanoseconds: Long
        get() = videoDecoderState.maxFrameTimeInNanoseconds
        set(value) {
            videoDecoderState = VideoDecoderState.obtain(videoDecoderState).apply {
                maxFrameTimeInNanoseconds = value
            }
        }

    private var lastFramePulls = LongArray(0)
    /**
     * One-shot requests that the video loop consumes with compareAndSet at the end of each
     * iteration, so pause and play of both sources run on the decoder thread.
     */
    private var shouldPause = AtomicBoolean(false)
    private var shouldPlay = AtomicBoolean(false)

    /**
     * Clock origin used for pacing when no audio plays: the current time is System.nanoTime()
     * minus this. It is reset when the loop starts and when it loops back.
     */
    private var startTime = System.nanoTime()
    override fun onAttach(handle: Int) {
        super.onAttach(handle)
        // Decoding needs API 16 or newer and a source; if no source is set yet, setSource starts
        // decoding itself because the texture is then attached.
        if (videoSource != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startDecoding()
        }
        surfaceTexture?.setOnFrameAvailableListener(this)
    }

    /**
     * Removes the listener first so onUpdate does not fire during teardown, then ends both threads
     * with terminateSync before the sources are released.
     */
    override fun onRelease() {
        surfaceTexture?.setOnFrameAvailableListener(null)
        currentAudioDecoderThread?.terminateSync()
        currentAudioDecoderThread = null
        currentVideoDecoderThread?.terminateSync()
        currentVideoDecoderThread = null
        videoSource?.release()
        audioSource?.release()
        videoSource = null
        audioSource = null
        super.onRelease()
    }

    /**
     * False when no thread exists; a thread counts only while it will stay running.
     */
    private val isVideoDecoderRunning: Boolean
        get() = (currentVideoDecoderThread?.willStayRunning() ?: false)

    private val isAudioDecoderRunning: Boolean
        get() = (currentAudioDecoderThread?.willStayRunning() ?: false)

    /**
     * Used to init new decoding.
     */
    private fun startDecoding() {
        if (!isVideoDecoderRunning) {
            currentVideoDecoderThread = TerminableThread("video decoder", videoDecoderRunnable)
            currentVideoDecoderThread?.also { videoDecoderThread ->
                videoDecoderThread.setUncaughtExceptionHandler { _, throwable ->
                    Log.e(TAG, "Video thread crashed, retry decoding with other decoder", throwable)
                    // When the video thread crashes, the decoder is swapped and decoding restarts.
                    // The crashed thread is still alive here, so its loop is ended first, else
                    // startDecoding would take it for a running decoder and start none.
                    videoDecoderThread.terminateAsync()
                    excludeCodecAndRestart()
                }
                videoDecoderThread.start()
                // Audio starts here only if playAudio is already on; the playAudio setter covers
                // turning it on later.
                if (playAudio && !isAudioDecoderRunning) {
                    currentAudioDecoderThread = TerminableThread("audio decoder", audioDecoderRunnable)
                    currentAudioDecoderThread!!.start()
                }
            }
        }
    }

    private fun setVideoState(changeValueBlock: (VideoDecoderState) -> Unit) {
        val decoderState = VideoDecoderState.obtain(videoDecoderState)

        changeValueBlock(decoderState)
        videoDecoderState = decoderState
    }

    /**
     * Clock that paces stream playback: the frozen presentation time while paused, the audio play
     * position while audio plays, else the time since startTime. Example: with startTime set 2 s
     * ago and no audio, it returns about 2_000_000_000.
     */
    private fun getCurrentTimeInNanoseconds(): Long =
            if (videoDecoderState.isInTemporalPausedMode) {
                videoDecoderState.presentationTimeInNanoseconds
            } else if (playAudio && audioSource != null) {
                (audioSource?.playTimeInNanoseconds ?: 0)
            } else {
                System.nanoTime() - startTime
            }

    /**
     * Decides whether a decoded frame may be shown now; the loop spins on it. In stream mode a
     * frame at 1_000_000_000 ns waits until the clock reaches 1 s. In frame-by-frame mode, frames
     * at or after startAtNanosecond wait for a request and use it up, while earlier frames pass at
     * once.
     */
    private fun videoFrameIsRepresentativeYet(decoderState: VideoDecoderState, currentVideoFrame: Long): Boolean {
        if (decoderState.isInTemporalPausedMode) {
            return true
        }
        if (decoderState.isInSeekMode) {
            return true
        }
        if (decoderState.isInStreamMode) {
            return (getCurrentTimeInNanoseconds() >= currentVideoFrame)
        } else if (currentVideoFrame >= decoderState.startAtNanosecond) {
            return isFrameRequested.compareAndSet(true, false)
        }
        return true
    }

    private fun frameTimeInNanoseconds() =
            1000000000L / (videoSource!!).frameRate

    /**
     * Runs from the crashed thread's handler: has the source swap its decoder, then starts a new
     * video thread.
     */
    private fun excludeCodecAndRestart() {
        videoSource?.swapBrokenDecoder()
        startDecoding()
    }

    fun releaseSource() {
        this.audioSource?.release()
        this.audioSource = null
        this.videoSource?.release()
        this.videoSource = null
    }

    /**
     * Sets decoding source.
     */
    fun setSource(videoSource: VideoSource, playAudio: Boolean = true){
        // Stops current decoding before switching sources. The audio source is derived from the
        // video source and kept only if it has audio; if creating it throws, the error is printed
        // and audioSource stays null, so video plays without audio.
        stopVideoAndAudioDecoding()
        this.videoSource = videoSource
        var source: AudioSource? = null
        try {
            AudioSource.create(videoSource).also {
                it.playAsOutput = playAudio
                if (it.hasAudio()) {
                    source = it
                }
                this.audioSource = source
                this.playAudio = playAudio && it.hasAudio()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.audioSource = source

        // When not yet attached, onAttach starts decoding later.
        if(isAttached){
            startDecoding()
        }
    }

    /**
     * Video decoder thread.
     */
    private inner class DoExtractVideoFrames : (TerminableLoop) -> Unit {
        override fun invoke(loop: TerminableLoop) {
            videoSource?.also { videoSource ->
                setSize(videoSource.width, videoSource.height)

                // wait for surface
                var surface: Surface? = null
                // Polls every 1 ms because the surface may not exist yet; stops polling if the
                // thread is terminated.
                while (loop.isAlive && surface == null) {
                    surface = getSurface()
                    if (surface == null) {
                        Thread.sleep(1)
                    }
                }

                if (surface != null) {
                    videoSource.setSurface(surface)
                    //now we have a valid surface

                    nextFrameAvailable = true

                    // Pacing restarts from zero for this run.
                    startTime = System.nanoTime()
                    while (loop.isAlive && nextFrameAvailable) {
                        if (!nextFrameAvailable) return
                        // Reads the state once, so one iteration acts on a single snapshot even if
                        // a caller publishes a new one meanwhile.
                        val state = videoDecoderState
                        val isFrameByFrame = !state.isInStreamMode && !state.isInTemporalPausedMode
                        val seek = state.seekTimeInNanos
                        // exclude seek call if this method calls inline after seek()
                        if (!state.isInSeekMode) {
                            state.seekTimeInNanos = -1L
                        }
                        // make real seek if needed
                        if (seek >= 0) {
                            // Both sources jump to the sync frame at or before the target, given
                            // in microseconds. In seek or paused mode the frames before the target
                            // are then dropped, so the frame shown is the first one at or after
                            // it.
                            state.presentationTimeInNanoseconds = seek
                            seekLock.withLock {
                                videoSource.seekTo(seek / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                                audioSource?.apply {
                                    seekTo(seek / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                                }
                            }
                        }

                        // check decoding is still running
                        if (videoSource.isDecoderRunning) {
                            // sleep mode?
                            if (!state.isInTemporalPausedMode || state.isInSeekMode || seek >= 0) {
                                // calculate min/ max time to render
                                val minFrameTime = ((if (state.isInTemporalPausedMode || state.isInSeekMode) seek else state.minFrameTimeInNanoseconds) / 1000L)
                                // Limits are in microseconds, matching
                                // bufferInfo.presentationTimeUs. In seek or paused mode the upper
                                // limit is 0 and the lower limit is the seek target; for example,
                                // a seek to 2_500_000_000 ns gives minFrameTime 2_500_000.
                                val maxFrameTime = ((if (state.isInTemporalPausedMode) 0L else if (state.isInSeekMode) 0L else state.maxFrameTimeInNanoseconds) / 1000L)
                                // set pull id
                                lastFramePullID++
                                var nextVideoFrame = -1L
                                if (videoSource.isDecoderRunning) {
                                    // Uses the current decoder, or creates one bound to the
                                    // surface set above.
                                    val decoder = videoSource.currentDecoder
                                            ?: videoSource.initDecoder(videoSource.surface
                                                    ?: throw RuntimeException("you need to setSurface first"))
                                    var frameReached = false
                                    var outputAvailable = false
                                    // pull until next valid frame will find
                                    while (videoSource.inputAvailable) {
                                        // A queueInput result of 0 marks the input as exhausted,
                                        // which ends this pull loop; otherwise the loop ends once
                                        // a frame renders or output stops.
                                        videoSource.inputAvailable = videoSource.queueInput(decoder) != 0
                                        // output pulled
                                        if (videoSource.outputAvailable) {
                                            var doRender = true
                                            val duration = videoSource.durationInMicroseconds
                                            val maxDecodeFrameTime = butMax(maxFrameTime, duration)
                                            // Waits up to 1000 µs for a decoded buffer. A negative
                                            // result (none ready yet, or a format or buffer
                                            // change) leaves outputAvailable true, so more input
                                            // is queued.
                                            val output = decoder.dequeueOutputBuffer(videoSource.bufferInfo, 1000)
                                            if (output >= 0) {
                                                videoSource.lastFramePresentationTimeInMicroseconds = videoSource.bufferInfo.presentationTimeUs
                                                // Example: with an upper bound of 5_000_000 µs, a
                                                // buffer at 5_033_000 µs fails this check, so it is
                                                // dropped and also ends output.
                                                val isBeforeLast = maxDecodeFrameTime <= 0L || videoSource.bufferInfo.presentationTimeUs <= maxDecodeFrameTime
                                                if ((minFrameTime >= 0L && videoSource.bufferInfo.presentationTimeUs < minFrameTime) || !isBeforeLast) {
                                                    doRender = false
                                                }
                                                // An empty buffer has no image to show, such as a
                                                // bare end-of-stream buffer.
                                                if (videoSource.bufferInfo.size == 0) {
                                                    doRender = false
                                                }
                                                val isPartialFrame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    (videoSource.bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0
                                                } else {
                                                    false
                                                }
                                                // Each dequeued buffer is released. With render true
                                                // it goes to the surface, which later triggers
                                                // onFrameAvailable; dropped buffers go nowhere.
                                                decoder.releaseOutputBuffer(output, doRender)
                                                // A partial frame is still sent to the surface but
                                                // does not count as reached, so pulling continues
                                                // until the frame is complete.
                                                if (doRender && !isPartialFrame) {
                                                    val bufferInfo = videoSource.bufferInfo
                                                    frameReached = true
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        state.isKeyFrame = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                                                    } else {
                                                        state.isKeyFrame = false
                                                    }
                                                    if (state.presentationTimeInNanoseconds == bufferInfo.presentationTimeUs * 1000) {
                                                        Log.i("IMGLY", "Decoding same frame as before")
                                                    }
                                                    nextVideoFrame = bufferInfo.presentationTimeUs * 1000
                                                }
                                                // Output continues only while the end-of-stream flag
                                                // is absent and the frame is within the upper bound.
                                                videoSource.outputAvailable = (videoSource.bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && isBeforeLast
                                            } else {
                                                videoSource.outputAvailable = true
                                            }

                                            if (frameReached || !videoSource.outputAvailable) {
                                                outputAvailable = videoSource.outputAvailable
                                                break
                                            }
                                        } else {
                                            break
                                        }
                                    }
                                    // False at end of stream or past the upper bound; this ends
                                    // the outer loop unless stream-mode looping sets it back.
                                    nextFrameAvailable = outputAvailable
                                } else {
                                    nextFrameAvailable = true
                                }

                                // In frame-by-frame mode, no frame means none is left: the pending
                                // wait is released and the thread ends.
                                if (isFrameByFrame && nextVideoFrame < 0) {
                                    nextFrameAvailable = false
                                    isFrameRendered.set(true)
                                    return
                                }

                                invalidateSurface() /* post invalidate jobs */

                                // wait until the frame is due
                                if (!state.isInTemporalPausedMode && !state.isInSeekMode) {
                                    // Spins without sleeping, in stream mode until the clock
                                    // reaches the frame time, in frame-by-frame mode until a
                                    // request arrives. The presentation time is updated only if
                                    // the thread was not terminated during the wait.
                                    while (loop.isAlive && !videoFrameIsRepresentativeYet(state, nextVideoFrame)) {
                                        // busy wait
                                    }
                                    if (loop.isAlive) {
                                        state.presentationTimeInNanoseconds = nextVideoFrame
                                    }
                                } else {
                                    state.presentationTimeInNanoseconds = nextVideoFrame
                                }


                                if (state.isInStreamMode) {
                                    // At end of stream with looping on, playback restarts at
                                    // minFrameTimeInNanoseconds. Moving startTime back by that
                                    // amount makes the clock read it at once; for example, a
                                    // minimum of 1_000_000_000 ns starts the clock at 1 s,
                                    // matching the frame that was sought.
                                    if (state.loopVideo && !nextFrameAvailable) {
                                        // looping video
                                        startTime = System.nanoTime() - state.minFrameTimeInNanoseconds
                                        // we have eof, so we go to start of file again
                                        state.presentationTimeInNanoseconds = state.minFrameTimeInNanoseconds
                                        seekLock.withLock {
                                            val startTime = state.minFrameTimeInNanoseconds
                                            videoSource.seekTo(startTime / 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                                            audioSource?.apply {
                                                seekTo(startTime / 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                                            }
                                        }
                                        nextFrameAvailable = true
                                    }
                                } else {
                                    // Marks the requested frame as done so waitForNextFrame
                                    // returns.
                                    isFrameRendered.set(true)
                                }
                            }
                            // no need for cpu work, just sleep
                            else {
                                // Paused with no pending seek: sleeps temporalWaitTime ms, which
                                // is PAUSE_WAIT after stopVideo.
                                Thread.sleep(state.temporalWaitTime)
                            }
                        }
                        // no need for cpu work, just sleep
                        else {
                            // The source's decoder is not running, so this iteration only sleeps.
                            Thread.sleep(state.temporalWaitTime)
                        }
                        // Applied only between decode steps and under seekLock, so pause and play
                        // never overlap a seek or an audio fill.
                        if (shouldPause.compareAndSet(true, false)) {
                            seekLock.withLock {
                                videoSource.pause()
                                audioSource?.pause()
                            }
                        }
                        if (shouldPlay.compareAndSet(true, false)) {
                            seekLock.withLock {
                                videoSource.play()
                                audioSource?.play()
                            }
                        }
                    }

                    // wait for audio thread
                    currentAudioDecoderThread?.terminateSync()
                }
            }
        }
    }

    /**
     * Audio decoder thread.
     */
    private inner class DoExtractAudioFrames : (TerminableLoop) -> Unit {
        override fun invoke(loop: TerminableLoop) {
            if (audioSource != null) {
                audioSource?.also { audioSource ->
                    while (loop.isAlive && playAudio) {
                        // The lock is taken once per fill, so the video thread can seek, pause or
                        // play between fills.
                        seekLock.withLock {
                            val videoState = videoDecoderState
                            if (!videoState.isInTemporalPausedMode && nextFrameAvailable) {
                                // only if audio decode running
                                if (audioSource.isDecoderRunning()) {
                                    audioSeekLock.withLock {
                                        audioSource.fillAudioTrackBuffer()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to frame-by-frame mode at startAtNanosecond: seeks there, turns audio off and sets
     * a request in advance, so the first frame at or after the start renders without a call to
     * waitForNextFrame.
     */
    fun startFrameByFrameMode(startAtNanosecond: Long) {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.startAtNanosecond = startAtNanosecond
        state.isInStreamMode = false
        state.seekTimeInNanos = startAtNanosecond
        state.presentationTimeInNanoseconds = startAtNanosecond
        state.isInTemporalPausedMode = false
        videoDecoderState = state

        playAudio = false
        audioSource?.apply {
            playAsOutput = false
        }

        isFrameRequested.set(true)
    }

    /**
     * In seek mode, the seekTo target is sought again on every iteration and rendered without
     * waiting for the clock, until seekStop.
     */
    fun seekStart() {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.temporalWaitTime = SEEK_WAIT
        state.isInSeekMode = true
        videoDecoderState = state
    }

    /**
     * Once seek mode is off, the loop clears the pending target the next time it reads it, so the
     * target is sought only once more.
     */
    fun seekStop() {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.isInSeekMode = false
        videoDecoderState = state
    }

    /**
     * Freezes playback: the clock returns the presentation time, audio fills stop, and the loop
     * sleeps PAUSE_WAIT ms per iteration unless a seek is pending, so a seek still shows its frame
     * while stopped.
     */
    fun stopVideo() {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.temporalWaitTime = PAUSE_WAIT
        state.isInTemporalPausedMode = true
        videoDecoderState = state
    }

    /**
     * Also leaves seek mode and restores the short wait.
     */
    fun startVideo() {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.temporalWaitTime = SEEK_WAIT
        state.isInSeekMode = false
        state.isInTemporalPausedMode = false
        videoDecoderState = state
    }

    /**
     * Turns audio on, which may start the audio thread, and returns to clock-paced streaming. With
     * no audio source the audio thread ends at once and pacing uses the system clock.
     */
    fun startStreamMode() {
        val state = VideoDecoderState.obtain(videoDecoderState)
        playAudio = true
        state.isInStreamMode = true
        videoDecoderState = state
    }

    /**
     * Queues a seek that the loop takes at its next iteration; outside seek mode it is applied
     * once.
     */
    fun seekTo(startAtNanosecond: Long) {
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.seekTimeInNanos = startAtNanosecond
        videoDecoderState = state
    }

    /**
     * Clearing nextFrameAvailable under seekLock ends the video loop and stops audio fills between
     * two fills. Both threads are then ended with terminateSync before the sources are released.
     */
    fun stopVideoAndAudioDecoding() {
        seekLock.withLock {
            nextFrameAvailable = false
        }
        currentVideoDecoderThread?.terminateSync()
        currentAudioDecoderThread?.terminateSync()
        videoSource?.release()
        audioSource?.release()
    }

    /**
     * Clears any pending play so that this pause is the request applied.
     */
    fun pauseVideoAndAudio() {
        shouldPlay.set(false)
        shouldPause.set(true)
    }

    /**
     * Queues play or pause, starts decoding if no video thread runs, and sets a seek to
     * atNanosecond.
     */
    fun playVideoAndAudio(atNanosecond: Long, isPlaying: Boolean) {
        shouldPause.set(!isPlaying)
        shouldPlay.set(isPlaying)
        startDecoding()
        val state = VideoDecoderState.obtain(videoDecoderState)
        state.seekTimeInNanos = atNanosecond
        videoDecoderState = state

    }

    /**
     * Blocks, polling every 1 ms, until the decoder thread renders the requested frame, or stops
     * waiting when no decoder thread runs. It returns false once no more frames follow.
     */
    fun waitForNextFrame(): Boolean {
        // Returns at once when no frame follows.
        if (nextFrameAvailable) {
            isFrameRendered.set(false)
            isFrameRequested.set(true)

            // Also stops waiting when the video thread is no longer running, for example after
            // termination.
            while (!isFrameRendered.get() && isVideoDecoderRunning){
                Thread.sleep(1)
            }
        }

        return nextFrameAvailable
    }

    /**
     * Called when a buffer rendered by the decoder reaches the surface texture; forwards the event
     * to onUpdate.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        onUpdate?.invoke()
    }
}
