/*
 * Wraps one audio input (a raw resource, an asset URI or any other URI with request headers) and
 * offers it both as compressed samples and as decoded 16-bit PCM. An extractor opened on demand
 * selects the first audio track, and the format getters read that track's MediaFormat once and
 * cache the result, falling back to defaults. pullNextRawData runs one decode step per call: it
 * queues one input buffer, then drains one output buffer, and can also stream the PCM into an
 * AudioTrack while keeping a wall-clock start time that a background runnable realigns with the
 * track's play head. pause, play, seekTo and release share a stopped flag and reset the play-head
 * offset, so the decoder, track and extractor must all be driven through these controls.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min
import kotlin.math.roundToLong
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.getAssetResourceFileDescriptor
import ly.img.android.pesdk.utils.isAssetResource

/**
 * Equality and hashing use only resourceId and uri, so sources that differ only in headers or
 * sourceType compare equal.
 */
open class AudioSource : Parcelable, MediaSource {
  ///region Init/Data/Parcel

  internal var sourceType: SOURCE_TYPE = SOURCE_TYPE.NONE
  internal var resourceId: Int = 0
  internal var uri: Uri? = null
  /**
   * Sent with the URI when the extractor opens a URI source, and written to parcels in insertion
   * order.
   */
  internal var headers: MutableMap<String, String> = LinkedHashMap<String, String>()

  private constructor(resourceId: Int) {
    // A zero id yields NONE, and the extractor factory then sets no data source at all.
    this.sourceType = if (resourceId == 0) {
      SOURCE_TYPE.NONE
    } else {
      SOURCE_TYPE.RESOURCE
    }

    this.resourceId = resourceId
  }

  private constructor(uri: Uri, headers: Map<String, String>? = null) {
    // Asset URIs are opened through a file descriptor; every other URI goes to the extractor
    // together with the headers.
    this.sourceType = if (isAssetResource(uri)) {
      SOURCE_TYPE.ASSET
    } else {
      SOURCE_TYPE.URI
    }

    this.uri = uri
    if (headers != null) this.headers.putAll(headers)
  }

  protected constructor(parcel: Parcel) {
    val tmpSourceType = parcel.readInt()
    // Reads in the same order writeToParcel writes (ordinal, id, uri, count, key/value pairs), so
    // reordering SOURCE_TYPE or either method breaks any parcel written earlier.
    this.sourceType = SOURCE_TYPE.values()[tmpSourceType]
    this.resourceId = parcel.readInt()
    this.uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)
    val size = parcel.readInt()
    for (i in 0 until size) {
      val key = parcel.readString()!!
      val value = parcel.readString()!!
      headers[key] = value
    }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(this.sourceType.ordinal)
    parcel.writeInt(this.resourceId)
    parcel.writeParcelable(this.uri, flags)
    parcel.writeInt(headers.size)
    for ((key, value) in headers) {
      parcel.writeString(key)
      parcel.writeString(value)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  fun hasAudio(): Boolean {
    return this.audioTrackIndex >= 0
  }

  /**
   * Returns -2 rather than -1 when there is no audio track, because -1 is the "not looked up yet"
   * marker in the audioTrackIndex getter; -2 stays cached there and makes hasAudio false.
   */
  internal fun findFirstAudioTrack(extractor: MediaExtractor): Int {
    return (0 until extractor.trackCount).firstOrNull {
      val format = extractor.getTrackFormat(it)
      format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") ?: false
    } ?: -2
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as AudioSource

    if (resourceId != other.resourceId) return false
    if (uri != null) {
      if (uri != other.uri) return false
    } else if (other.uri != null) return false

    return true
  }

  /**
   * Matches equals; for example, resourceId 5 with a null uri hashes to 31 * 5 + 0 = 155.
   */
  override fun hashCode(): Int {
    var result = resourceId
    result = 31 * result + (uri?.hashCode() ?: 0)

    return result
  }

  ///endregion

  fun hasResourceId(): Boolean {
    return sourceType === SOURCE_TYPE.RESOURCE
  }

  ///region Set up data source

  internal enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, NONE
  }

  /**
   * Factory for the shared extractor: it opens the source by type, stores and selects the first
   * audio track, and on any failure releases the half-built extractor before rethrowing.
   */
  private val extractorReference = SingletonReference<MediaExtractor> {
    MediaExtractor().apply {
      try {
        when (sourceType) {
          SOURCE_TYPE.RESOURCE -> resources.openRawResourceFd(resourceId).also {
            setDataSource(it.fileDescriptor, it.startOffset, it.length)
          }
          SOURCE_TYPE.ASSET -> this@AudioSource.uri?.let { getAssetResourceFileDescriptor(it) }?.also {
            setDataSource(it.fileDescriptor, it.startOffset, it.length)
          }
          SOURCE_TYPE.URI -> setDataSource(IMGLY.getAppContext(), this@AudioSource.uri!!, headers)
          else -> Unit
        }
        // Setting the index here means the audioTrackIndex getter never has to scan again for this
        // extractor.
        this@AudioSource.audioTrackIndex = findFirstAudioTrack(this)
        if (this@AudioSource.audioTrackIndex >= 0) selectTrack(this@AudioSource.audioTrackIndex)
      } catch (e: Exception) {
        this.release()
        throw e
      }
    }
  }

  val extractor: MediaExtractor by extractorReference

  ///endregion

  ///region StartInfo

  var sampleRate: Int = -1
    get() {
      // -1 marks "not read yet"; the first read caches the format's rate or falls back to 44100,
      // and a caller can overwrite the value through the setter.
      if (field == -1) {
        field = if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
          audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } else {
          44_100
        }
      }

      return field
    }

  var channelMode: Int = -1
    get() {
      if (field == -1) {
        // Prefers the track's own channel mask; otherwise the mask is derived from channelCount,
        // so a format that reports 2 channels gives CHANNEL_OUT_STEREO and 3 channels gets the
        // same four-speaker mask as 4.
        field = if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
          audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK)
        } else {
          when (channelCount) {
            1 -> AudioFormat.CHANNEL_OUT_MONO
            2 -> AudioFormat.CHANNEL_OUT_STEREO
            3, 4 -> AudioFormat.CHANNEL_OUT_STEREO or
                    AudioFormat.CHANNEL_OUT_BACK_LEFT or
                    AudioFormat.CHANNEL_OUT_BACK_RIGHT
            5 -> AudioFormat.CHANNEL_OUT_FRONT_CENTER or
                    AudioFormat.CHANNEL_OUT_STEREO or
                    AudioFormat.CHANNEL_OUT_BACK_LEFT or
                    AudioFormat.CHANNEL_OUT_BACK_RIGHT
            6 -> AudioFormat.CHANNEL_OUT_FRONT_LEFT or
                    AudioFormat.CHANNEL_OUT_FRONT_RIGHT or
                    AudioFormat.CHANNEL_OUT_FRONT_CENTER or
                    AudioFormat.CHANNEL_OUT_LOW_FREQUENCY or
                    AudioFormat.CHANNEL_OUT_BACK_LEFT or
                    AudioFormat.CHANNEL_OUT_BACK_RIGHT
            7 -> CHANNEL_OUT_5POINT1_SIDE or AudioFormat.CHANNEL_OUT_BACK_CENTER
            8 -> CHANNEL_OUT_7POINT1_SURROUND
            else -> AudioFormat.CHANNEL_OUT_DEFAULT
          }
        }
      }

      return field
    }

  var channelCount: Int = -1
    get() {
      if (field == -1) {
        // Defaults to mono when the format reports no channel count.
        field = if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
          audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        } else {
          1
        }
      }

      return field
    }

  var bitRate: Int = -1
    get() {
      if (field == -1) {
        // Tries KEY_BIT_RATE first, then "max-bitrate", and only then falls back to 128000.
        field = if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
          audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
        } else if (audioFormat.containsKey("max-bitrate")) {
          audioFormat.getInteger("max-bitrate")
        } else {
          128_000
        }
      }

      return field
    }

  var audioTrackIndex: Int = -1
    private set
    get() {
      // Reading this index forces the extractor to be created if it does not exist yet.
      if (field == -1) {
        field = findFirstAudioTrack(this.extractor)
      }

      return field
    }

  var audioFormat: MediaFormat = MediaFormat()
    get() {
      // Starts as an empty MediaFormat; the missing MIME key is what triggers loading the real
      // track format.
      if (!field.containsKey(MediaFormat.KEY_MIME)) {
        field = extractor.getTrackFormat(audioTrackIndex)
      }

      return field
    }

  private var mimeType: String = ""
    get() {
      // An empty string means "not read yet"; a format without a MIME type caches "UNKNOWN".
      if (field.isEmpty()) {
        field = audioFormat.getString(MediaFormat.KEY_MIME) ?: "UNKNOWN"
      }

      return field
    }

  var bufferSize: Int = -1
    get() {
      if (field == -1) {
        // The same size is used for the AudioTrack buffer and for buffers from createSampleBuffer;
        // it falls back to 32768 bytes.
        field = if (audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
          audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        } else {
          32768
        }
      }

      return field
    }

  fun selectAudioTrack() {
    extractor.selectTrack(audioTrackIndex)
  }

  ///endregion

  ///region Play/Seek

  private val audioTrackReference: SingletonReference<AudioTrack> = SingletonReference(
      { it.release() },
      {
        // Built from the cached format values the first time audioTrack is read; the first lambda
        // releases the track when the reference is torn down.
        AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            channelMode,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize,
            AudioTrack.MODE_STREAM
        )
      }
  )

  private val audioTrack: AudioTrack
    get() = this.audioTrackReference.value

  var playAsOutput = false
    set(value) {
      // Stopping and flushing a playing track, then resetting the offset to -1, lets the next
      // written buffer set a fresh head offset.
      if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
        audioTrack.stop()
        audioTrack.flush()
        playbackHeadOffsetInUs.set(-1L)
      }

      field = value
    }

  /**
   * Written from the sync thread and from the decoding thread, so each thread must see the other's
   * latest value.
   */
  @Volatile
  var playStartTimeInNanoseconds: Long = 0

  val playTimeInNanoseconds: Long
    get() = if (playAsOutput) System.nanoTime() - playStartTimeInNanoseconds else 0

  /**
   * -1 means no PCM has been written since the last reset; the first buffer written afterwards
   * stores its presentation time here.
   */
  private val playbackHeadOffsetInUs = AtomicLong(-1L)

  internal val isWhileSynchronizing = AtomicBoolean(false)

  /**
   * Runs on its own thread and busy-polls the head position until it has changed three times,
   * keeping the smallest gap between wall time and head time in nanoseconds. It then shifts the
   * start time by that gap; for example, a playTime of 2_050_000_000 ns against a head of
   * 2_000_000 us gives a 50_000_000 ns gap, so playTime drops by 50 ms. It aborts early if the
   * head is unknown or the decoder stops.
   */
  private val syncNanoTime = Runnable {

    var refCount = 3
    var latestPlayTimeInUs = getHeadPos()
    var minOffset = Long.MAX_VALUE
    while (refCount > 0) {
      val sampleTime = getHeadPos()
      if (sampleTime == -1L || !isDecoderRunning()) {
        isWhileSynchronizing.set(false)
        return@Runnable
      }

      val playTime = playTimeInNanoseconds

      if (latestPlayTimeInUs != sampleTime) {
        latestPlayTimeInUs = sampleTime
        minOffset = min(playTime - (1000 * sampleTime), minOffset)
        refCount--
      }
    }

    playStartTimeInNanoseconds += minOffset
    isWhileSynchronizing.set(false)
  }

  /**
   * Microseconds of audio played: the stored offset plus frames played divided by the sample rate,
   * so 88200 frames at 44100 Hz add 2_000_000 us. Without a live, running output track it uses the
   * extractor's sample time, and it returns -1 when no extractor exists or a call throws.
   */
  internal fun getHeadPos(): Long {
    try {
      if (this.audioTrackReference.exists() && this.playAsOutput && isDecoderRunning()) {

        try {
          val offset = playbackHeadOffsetInUs.get().butMin(0L)
          val roundToLong = (audioTrack.playbackHeadPosition * 1_000_000.0 / audioTrack.sampleRate).roundToLong()
          return offset + roundToLong
        } catch (e: Exception) {
          // Falls back to the extractor position below
        }
      }

      return this.extractorReference.getIfExists()?.sampleTime ?: -1L
    } catch (ignored: Exception) {
      ignored.printStackTrace()
    }

    return -1L
  }

  fun fillAudioTrackBuffer() {
    val playTime = playTimeInNanoseconds
    // Head microseconds times 1000 gives nanoseconds, so the threshold is 30_000_000 ns, or 30 ms
    // of drift.
    if (Math.abs(getHeadPos() * 1000 - playTime) > 1000 * 30_000) {
      // The compareAndSet keeps at most one sync thread alive; syncNanoTime clears the flag on
      // every exit path.
      if (isWhileSynchronizing.compareAndSet(false, true)) {
        Thread(syncNanoTime).start()
      }
    }
    // Advances decoding by one step and discards the frame, because the PCM has already been
    // written to the track when playAsOutput is set.
    pullNextRawData { _, _ -> }
  }

  /**
   * Reads from the same extractor the decoder uses, so mixing this with pullNextRawData makes each
   * path skip the samples the other consumed. A negative read is reported as size 0 with the
   * end-of-stream flag set.
   */
  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val sampleSize = this.extractor.readSampleData(buffer, 0)
    info.size = sampleSize.butMin(0)
    info.flags = this.extractor.sampleFlags
    if (sampleSize < 0) info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0
    this.extractor.advance()
  }

  override fun getFormat(): MediaFormat {
    return this.audioFormat
  }

  override fun createSampleBuffer(): ByteBuffer {
    return ByteBuffer.allocate(this.bufferSize)
  }

  ///endregion

  ///region BufferInfo

  private var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()

  ///endregion

  ///region Decoder

  private var currentDecoder: MediaCodec? = null

  /**
   * Rebuilt every time a codec is started, because they wrap that codec's buffers.
   */
  private var decoderInputBuffers: InputBufferCompat? = null
  private var decoderOutputBuffers: OutputBufferCompat? = null


  /**
   * These go false once end of stream is queued or drained; initDecoder and seekTo set them back
   * to true.
   */
  private var inputAvailable = true
  private var outputAvailable = true

  /**
   * Returns true when no input buffer freed up within the timeout, so the next call tries again.
   * It returns false after queuing end of stream or when the buffer wrapper yields nothing.
   */
  private fun queueInput(decoder: MediaCodec): Boolean {
    var queueInput = true
    val inputBufIndex = decoder.dequeueInputBuffer(DECODER_TIMEOUT)
    if (inputBufIndex >= 0) {
      val inputBuf = decoderInputBuffers?.get(inputBufIndex)
      if (inputBuf != null) {
        val chunkSize = extractor.readSampleData(inputBuf, 0)
        if (chunkSize >= 0) {
          val timeInMicroseconds = extractor.sampleTime
          decoder.queueInputBuffer(
              inputBufIndex,
              0,
              chunkSize,
              timeInMicroseconds,
              0
          )
          extractor.advance()
          queueInput = true
        } else {
          decoder.queueInputBuffer(
              inputBufIndex,
              0,
              0,
              0,
              MediaCodec.BUFFER_FLAG_END_OF_STREAM
          )
          queueInput = false
        }
      } else {
        queueInput = false
      }
    }
    return queueInput
  }

  /**
   * Copies one decoded buffer out of the codec and optionally plays it. It returns false only at
   * end of stream or when the wrapper yields no buffer; the info codes (buffers changed, format
   * changed, timeout) keep it true.
   */
  private fun drainOutput(
    decoder: MediaCodec,
    onFrameReached: (MediaCodec.BufferInfo, ByteArray) -> Unit,
  ): Boolean {
    var drainOutput = true
    val outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT)

    if (outputBufIndex >= 0) {
      val outBuffer = decoderOutputBuffers?.get(outputBufIndex)
      if (outBuffer != null) {
        val chunk = ByteArray(bufferInfo.size)
        outBuffer.position(bufferInfo.offset)
        outBuffer.get(chunk) // Read the buffer all at once
        outBuffer.clear() // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN

        if (playAsOutput) {
          val isStopped = audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING
          if (isStopped) {
            audioTrack.play()
          }

          // Only the first buffer after a reset sets the offset, and getHeadPos adds that offset
          // to the track's frame position.
          playbackHeadOffsetInUs.compareAndSet(-1, bufferInfo.presentationTimeUs)
          audioTrack.write(
              chunk,
              0,
              bufferInfo.size
          )

          if (isStopped) {
            // The start time is taken after the write, so playTimeInNanoseconds starts counting
            // once the first data is queued to the track.
            playStartTimeInNanoseconds = System.nanoTime()
          }
        }

        decoder.releaseOutputBuffer(outputBufIndex, false)

        // bufferInfo is one shared object that the next dequeue overwrites, so callbacks must copy
        // any field they keep; the chunk is a fresh array.
        onFrameReached(bufferInfo, chunk)

        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
          drainOutput = false
        }
      } else {
        drainOutput = false
      }
    } else when (outputBufIndex) {
      MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
        Log.d("AUDIO DECODER", "INFO_OUTPUT_BUFFERS_CHANGED")
        decoderOutputBuffers?.refresh()
      }

      MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
        if (playAsOutput) {
          // Follows a mid-stream sample-rate change by retuning the existing track instead of
          // rebuilding it.
          audioTrack.playbackRate = decoder.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        }
      }
      MediaCodec.INFO_TRY_AGAIN_LATER -> {
        Log.d("AUDIO DECODER", "dequeueOutputBuffer timed out!")
      }
    }
    return drainOutput
  }

  /** Stops the decoder when asked, then releases it even if stopping throws. */
  private fun releaseDecoder(decoder: MediaCodec, stop: Boolean) {
    try {
      if (stop) decoder.stop()
    } catch (ignored: Exception) {
      ignored.printStackTrace()
    }
    try {
      decoder.release()
    } catch (ignored: Exception) {
      ignored.printStackTrace()
    }
  }

  @Throws(IOException::class)
  private fun initDecoder(): MediaCodec {
    // A previous codec is stopped only while running, because pause has already stopped it
    // otherwise.
    currentDecoder?.let { releaseDecoder(it, stop = isDecoderRunning()) }

    extractor.selectTrack(audioTrackIndex)
    val codec = getDecoder()
    codec.start()

    decoderInputBuffers = InputBufferCompat(codec)
    decoderOutputBuffers = OutputBufferCompat(codec)
    currentDecoder = codec
    inputAvailable = true
    outputAvailable = true
    return codec
  }

  @Throws(IOException::class)
  override fun pullNextRawData(
    onFrameReached: (MediaCodec.BufferInfo, ByteArray) -> Unit,
  ): Boolean {
    // While paused it returns true without doing any work, so a caller looping until false just
    // keeps waiting.
    if (!isDecoderRunning()) return true


    // The first call after construction or release builds and starts the codec.
    val decoder = currentDecoder ?: initDecoder()

    // Returns false once output has reported its end; input stops being queued after its end.
    if (inputAvailable) {
      inputAvailable = queueInput(decoder)
    }
    // Output keeps draining after input has ended, so frames still inside the codec come out; once
    // output reports end of stream every later call returns false.
    if (outputAvailable) {
      outputAvailable = drainOutput(decoder, onFrameReached)
      return outputAvailable
    }

    return false
  }

  @Throws(IOException::class)
  fun getDecoder(): MediaCodec {
    val audioFormat = audioFormat

    // If configure throws, the codec is released before the exception propagates, so no native
    // codec is left behind.
    val decoder = MediaCodec.createDecoderByType(mimeType)
    try {
      decoder.configure(audioFormat, null, null, 0)
    } catch (e: Exception) {
      decoder.release()
      throw e
    }
    return decoder
  }

  ///endregion

  ///region Controls

  private val isStoppedAtomic = AtomicBoolean(false)

  /**
   * The flag starts false, so a new source counts as running before play is ever called.
   */
  fun isDecoderRunning(): Boolean = isStoppedAtomic.get().not()

  fun pause() {
    // Acts only on a running-to-stopped change, so repeated pauses do nothing; the stopped codec
    // stays in currentDecoder for play to reuse.
    if (isStoppedAtomic.compareAndSet(false, true)) {
      audioTrackReference.getIfExists()?.let {
        it.pause()
        it.flush()
        playbackHeadOffsetInUs.set(-1L)
      }

      currentDecoder?.stop()
    }
  }

  fun play() {
    if (isStoppedAtomic.compareAndSet(true, false)) {
      audioTrackReference.getIfExists()?.play()

      currentDecoder?.let {
        // A stopped MediaCodec has to be configured and started again, and the buffer wrappers are
        // rebuilt for the restarted codec.
        it.configure(audioFormat, null, null, 0)
        it.start()
        decoderInputBuffers = InputBufferCompat(it)
        decoderOutputBuffers = OutputBufferCompat(it)
      }
    }
  }

  /**
   * The track is stopped, flushed and its offset reset so no audio from before the seek keeps
   * playing, and it restarts only if it was playing. The codec is flushed only while running, and
   * both availability flags are reset so decoding resumes even after end of stream.
   */
  fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
    extractor.seekTo(timeUs, mode)
    if (playAsOutput) {
      val isRunning = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING

      audioTrack.stop()
      audioTrack.flush()
      playbackHeadOffsetInUs.set(-1L)
      audioTrack.reloadStaticData()

      if (isRunning) {
        audioTrack.play()
        playStartTimeInNanoseconds = System.nanoTime()
      }
    }
    if (isDecoderRunning()) currentDecoder?.flush()
    inputAvailable = true
    outputAvailable = true
  }

  fun release() {
    // The track is stopped and released inside a try, so a failure there still lets the extractor
    // and decoder be released.
    audioTrackReference.destroy()?.also { track ->
      try {
        track.stop()
        track.release()
      } catch (ignored: Exception) {
        ignored.printStackTrace()
      }
    }

    extractorReference.destroy {
      try {
        it.release()
      } catch (ignored: Exception) {
        ignored.printStackTrace()
      }
    }

    // The compareAndSet stops the codec only if it was still running and leaves the source marked
    // stopped afterwards.
    currentDecoder?.also { releaseDecoder(it, stop = isStoppedAtomic.compareAndSet(false, true)) }
    currentDecoder = null
  }

  ///endregion

  companion object {
    private const val CHANNEL_OUT_5POINT1_SIDE = 6204
    private const val CHANNEL_OUT_7POINT1_SURROUND = 6396
    private const val CHANNEL_OUT_SIDE_LEFT = 0x800
    private const val CHANNEL_OUT_SIDE_RIGHT = 0x1000

    /**
     * MediaCodec dequeue timeouts are in microseconds, so each wait lasts up to 1 ms.
     */
    private const val DECODER_TIMEOUT = 1000L

    internal val resources: Resources
      get() = IMGLY.getAppResource()

    @JvmField
    val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
      override fun createFromParcel(source: Parcel): AudioSource {
        return AudioSource(source)
      }

      override fun newArray(size: Int): Array<AudioSource?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * JvmOverloads also gives Java callers an overload without headers.
     */
    @JvmStatic
    @JvmOverloads
    fun create(uri: Uri, headers: Map<String, String>? = null): AudioSource {
      return AudioSource(uri, headers)
    }

    @JvmStatic
    fun create(file: File): AudioSource {
      return AudioSource(Uri.fromFile(file))
    }

    @JvmStatic
    fun create(resourceId: Int): AudioSource {
      return AudioSource(resourceId)
    }

    @JvmStatic
    fun create(videoSource: VideoSource): AudioSource = if (videoSource.hasResourceId()) AudioSource(videoSource.resourceId) else AudioSource(videoSource.uri!!)
  }
}
