/*
 * Decodes the loaded image or video into a tile texture and copies each requested region of it
 * into a reusable framebuffer texture for the render pipeline. glSetup creates the tile texture
 * and a square preview thumbnail, then attaches the source. After that, doOperation syncs the
 * video state and fills the output on each pass. The protected editor and video hooks pass pause,
 * resume, seek, trim and export events on to the tile texture, and those that touch it first check
 * that glSetup has assigned it. During export a frame advances only when
 * onVideoExportRequestNextFrame raises a flag, which the next doOperation clears.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.R
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlSourceTileTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMin

open class RoxLoadOperation : RoxGlOperation() {


  companion object {

    /**
     * Held in the companion, so all instances share one thumbnail per GL context, and each glSetup
     * replaces it.
     */
    var previewTexture by GlObject.GlContextBound { null as GlFrameBufferTexture? }
  }

  private lateinit var sourceTileTexture: GlSourceTileTexture

  private val loadState: LoadState by lazy { stateHandlerResolve() }

  private val videoState: VideoState by lazy { stateHandlerResolve() }

  private val loadSettings: LoadSettings by lazy { stateHandlerResolve() }

  private val saveSettings: SaveSettings by lazy { stateHandlerResolve() }

  private val requestedTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_LINEAR) } }

  override val estimatedMemoryConsumptionFactor: Float
    get() = 1f

  /**
   * Set by an export frame request and cleared with compareAndSet in doOperation, so each request
   * waits for exactly one decoded frame.
   */
  private val waitForNextVideoFrame = AtomicBoolean()

  override fun glSetup(): Boolean {
    sourceTileTexture = GlSourceTileTexture().apply {
      // Outside export, newly decoded frames mark the operation dirty so the preview re-renders.
      // In export mode, frames are pulled through onVideoExportRequestNextFrame instead.
      onUpdate = {
        if (!saveSettings.isInExportMode) {
          flagAsDirty()
        }
      }

      setVideoAndAudioFrame(
        videoState.presentationTimeInNanoseconds,
        videoState.isPlaying
      )
    }

    // Square preview thumbnail, 72 dp wide
    previewTexture = GlFrameBufferTexture(
      (uiDensity * 72).roundToInt(),
      (72 * uiDensity).roundToInt()
    ).apply { setBehave(GLES20.GL_LINEAR) }

    uploadImageToTexture()

    // Export decodes frame by frame, starting at the current presentation time.
    if (saveSettings.isInExportMode) {
      sourceTileTexture.startFrameByFrameMode(videoState.presentationTimeInNanoseconds)
    }

    return true
  }

  override fun onRelease() {
    super.onRelease()
    // onRelease can run before glSetup has assigned the lateinit texture.
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.stopVideoAndAudioDecoding()
    }
  }

  override fun doOperation(requested: Requested): GlTexture {
    if (!requested.isPreviewMode) {
      if (!sourceTileTexture.hasSource()) {
        uploadImageToTexture()
      }

      // The wait happens before the time and key-frame values are copied below, so videoState
      // describes the frame that is about to be rendered.
      if (waitForNextVideoFrame.compareAndSet(true, false)) {
        videoState.hasNextFrame = sourceTileTexture.waitForNextFrame()
      }
    }

    videoState.presentationTimeInNanoseconds = sourceTileTexture.presentationTimeInNanoseconds
    videoState.isKeyFrame = sourceTileTexture.isKeyFrame

    val texture = requestedTexture.apply { changeSize(requested.width, requested.height) }
    // A false result marks this pass incomplete, so the pipeline renders it again later.
    sourceTileTexture.loadBufferedTexture(requested.region, texture, !requested.isPreviewMode)
      .also {
        if (!it) {
          flagAsIncomplete()
        }
      }

    if (requested.isPreviewMode) {
      // The thumbnail takes a square whose side is the shorter side of the region, so a 400x300
      // region gives 300x300. The pooled rect is recycled after use.
      val region = MultiRect.obtain(requested.region)
      val size = min(region.width, region.height)
      region.setSize(size, size, null)
      sourceTileTexture.loadBufferedTexture(region, previewTexture!!, false)
      region.recycle()
    }
    // Video sources clear canCache in uploadImageToTexture, so every pass flags the operation
    // dirty and keeps the frames rendering.
    if (!canCache) {
      flagAsDirty()
    }
    return requestedTexture
  }

  protected fun editorPause() {
    if (this::sourceTileTexture.isInitialized && !saveSettings.isInExportMode) {
      sourceTileTexture.stopVideoAndAudioDecoding()
    }
  }

  protected fun editorResume() {
    if (this::sourceTileTexture.isInitialized && !saveSettings.isInExportMode) {
      sourceTileTexture.setVideoAndAudioFrame(
        videoState.presentationTimeInNanoseconds,
        isPlaying = videoState.isPlaying
      )
    }
  }

  protected fun uploadImageToTexture() {
    if (this::sourceTileTexture.isInitialized) {
      when (loadState.sourceType) {
        LoadState.SourceType.BROKEN -> {
          sourceTileTexture.setSource(
            ImageSource.create(R.drawable.imgly_broken_or_missing_file),
            false
          )
        }
        LoadState.SourceType.VIDEO -> {
          sourceTileTexture.setSource(
            VideoSource.create(loadSettings.source!!),
            saveSettings.isInExportMode
          )
          canCache = false
        }
        else -> {
          sourceTileTexture.setSource(ImageSource.create(loadSettings.source), saveSettings.isInExportMode)
          canCache = true
        }
      }
    }
  }

  protected fun onVideoSeek() {
    val time = videoState.seekTimeInNanoseconds

    if (time > -1 && this::sourceTileTexture.isInitialized) {
      // The request is cleared only if no new seek time was written after it was read, so a newer
      // seek is kept for the next call.
      if (time == videoState.seekTimeInNanoseconds) {
        videoState.seekTimeInNanoseconds = -1
      }

      sourceTileTexture.seekTo(time)
    }
  }

  protected fun onVideoSeekStart() {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.seekStart()
    }
  }

  protected fun onVideoSeekStop() {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.seekStop()
    }
  }

  protected fun onVideoStart() {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.startVideo()
    }
  }

  protected fun onVideoStop() {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.stopVideo()
    }
  }

  protected fun onVideoSeekStop(trimSettings: TrimSettings) {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.setTimeRange(
        trimSettings.startTimeInNanoseconds,
        trimSettings.endTimeInNanoseconds
      )
    }
  }

  protected fun onVideoExportStarts(trimSettings: TrimSettings) {
    if (this::sourceTileTexture.isInitialized) {
      sourceTileTexture.startFrameByFrameMode(trimSettings.startTimeInNanoseconds butMin 0L)
    }

    flagAsDirty()
  }

  protected fun onVideoExportRequestNextFrame() {
    // The flag is raised before the dirty mark, so the pass this triggers sees it and waits for
    // the next frame.
    waitForNextVideoFrame.set(true)
    flagAsDirty()
  }
}
