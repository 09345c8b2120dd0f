/*
 * Exports the edited crop as a JPEG file, either in one piece through Bitmap.compress or as a grid
 * of tiles handed to native encoder functions. startExport must run first: it fixes the output
 * size, the sampling factor and the tile grid, and for tiled output writes the native header.
 * processChunk is then called once per step; it renders each tile into prepareTexture, binds that
 * framebuffer and lets readChunkInSwappedOrder pull the pixels, while also drawing the tile into
 * the stage preview. finishingExport closes the native stream with writeEOF and then writes EXIF
 * into the finished file.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import ly.img.android.opengl.EGLLogWrapper
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.exif.Exify
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.utils.MemoryUtility
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private val transformSettings: TransformSettings by lazy { stateHandlerResolve() }
  private val saveSettings: SaveSettings by lazy { stateHandlerResolve() }
  private val progressState: ProgressState by lazy { stateHandlerResolve() }
  private val showState: EditorShowState by lazy { stateHandlerResolve() }
  private val loadSettings: LoadSettings by lazy { stateHandlerResolve() }

  /**
   * Render target read by the native code in tiled mode; nearest filtering keeps the tile's pixels
   * unchanged.
   */
  private val prepareTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_NEAREST) } }
  private val previewChunkRect by SetupInit { GlRect() }
  private val previewTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_LINEAR) } }
  private val colorShiftGlProgram by SetupInit { GlProgramShiftOrderAndConvertToYUV() }
  private val shapeDraw by SetupInit { GlProgramShapeDraw() }
  private val exportPath by SetupInit { saveSettings.generateOutputFilePath() }

  private var exportWidth: Int = 0
  private var exportHeight: Int = 0
  private var exportQuality: Int = 0
  private var exportInOneChunk: Boolean = false
  private var outputFile: File? = null
  private var outputStream: FileOutputStream? = null
  private var chunksPerLine: Int = 0
  private var chunksLineCount: Int = 0
  private var chunkWidth: Int = 0
  private var chunkHeight: Int = 0
  private lateinit var cropRect: MultiRect
  private var stepCount: Int = 0
  /**
   * Source pixels per output pixel, for example a crop 2000 wide with a fixed width of 1000 gives
   * 2.
   */
  private var sampling = 1f

  private external fun writeHeader(filePath: String, width: Int, height: Int, chunkWidth: Int, chunkHeight: Int, quality: Int)
  private external fun readChunkInSwappedOrder()
  private external fun writeEOF()

  @Throws(FileNotFoundException::class)
  override fun startExport() {
    // To load the native lib
    lazyLoadNativeLib

    cropRect = transformSettings.obtainFitRect(transformSettings.obtainImageTransformation())

    // A fifth of free memory is the byte budget that decides how many tile rows are needed.
    val maxChunkMemory = MemoryUtility.getMaxFreeMemory() / 5

    val maxTextureSize = GlTexture.getMaxTextureSize().toDouble()
    // For a max texture size of 4096: sqrt(4096² / 2) ≈ 2896.3, floored to 2896, halved to 1448.
    val maxSafeChunkSize = Math.floor(Math.sqrt(maxTextureSize * maxTextureSize / 2f)) / 2.0

    val exportPath = exportPath
    outputFile = File(exportPath)
    // Opening and closing the stream creates or truncates the target file, so an unwritable path
    // throws FileNotFoundException before any rendering.
    outputStream = FileOutputStream(outputFile!!)
    outputStream?.close()

    exportQuality = saveSettings.jpegQuality

    // IF THE ASPECT HAS A FIXED SIZE, THE TARGET SIZE IS THAT FIXED CROP SIZE
    if (transformSettings.aspectConfig.isHasFixedSize) {
      this.exportWidth = transformSettings.aspectConfig.cropWidth
      this.exportHeight = transformSettings.aspectConfig.cropHeight

      // The factor comes from the width alone and is applied to both axes in obtainChunkSource.
      sampling = cropRect.width.roundToInt() / this.exportWidth.toFloat()
    } else {
      this.exportWidth = cropRect.width.roundToInt()
      this.exportHeight = cropRect.height.roundToInt()

      sampling = 1f
    }

    // Images under 64 pixels on either side skip tiling and the native writer entirely.
    if (this.exportWidth < 64 || this.exportHeight < 64) {
      exportInOneChunk = true

      this.chunksPerLine = 1
      this.chunksLineCount = 1
      this.chunkWidth = this.exportWidth
      this.chunkHeight = this.exportHeight
    } else {
      exportInOneChunk = false

      //Calculate the chunk count
      this.chunksPerLine = butMin(ceil(this.exportWidth / maxSafeChunkSize).toInt(), GEN_MAX_CHUNKS_PER_LINE)
      // Rows from the whole image's RGBA size (4 bytes per pixel) over the memory budget, combined
      // with GEN_MAX_CHUNKS_PER_COL.
      this.chunksLineCount =
          butMin(ceil(this.exportWidth.toDouble() * this.exportHeight * 4 / maxChunkMemory).toInt(), GEN_MAX_CHUNKS_PER_COL)
      //Calculate the chunk size.
      this.chunkHeight = ceil(this.exportHeight / this.chunksLineCount.toFloat()).toInt()


      // With a width divisible by 8 the tile height is padded up to a multiple of 8, for example
      // 1001 becomes 1008.
      if (this.exportWidth % 8 == 0) {
        this.chunkWidth = ceil(this.exportWidth / this.chunksPerLine.toFloat()).toInt()
        this.chunkHeight += (8 - this.chunkHeight % 8) % 8
      } else {
        this.chunkWidth = ceil(this.exportWidth / this.chunksPerLine.toFloat()).toInt()

        // Otherwise it is padded to a multiple of 64 (1001 becomes 1024) and reduced by 64 if
        // above the safe size; the row count is then recomputed so rows cover the height, for
        // example ceil(3000 / 1024) = 3.
        this.chunkHeight += (64 - this.chunkHeight % 64) % 64
        if (chunkHeight > maxSafeChunkSize)
          this.chunkHeight -= 64
        this.chunksLineCount = ceil(this.exportHeight / this.chunkHeight.toFloat()).toInt()

      }
    }

    // Total tiles; drives progress reporting and the step at which processChunk returns DONE.
    stepCount = chunksLineCount * chunksPerLine


    if (!exportInOneChunk) {
      // The native header must be written before the first readChunkInSwappedOrder call.
      writeHeader(this.exportPath, this.exportWidth, this.exportHeight, chunkWidth, chunkHeight, exportQuality)
    }
  }

  private fun obtainChunkSource(iterationStep: Int): MultiRect {
    val line = floor((iterationStep / this.chunksPerLine.toFloat())).toInt()
    val localIndex = iterationStep % this.chunksPerLine

    val chunkWidth = this.chunkWidth * sampling
    val chunkHeight = this.chunkHeight * sampling

    val left = this.cropRect.left + chunkWidth * localIndex
    val top = this.cropRect.top + chunkHeight * line
    return MultiRect.obtain(left, top, left + chunkWidth, top + chunkHeight)
  }

  override fun startChunkBench() {}

  /**
   * True on a row's last column, for example step 5 with 3 tiles per line.
   */
  private fun isLastBufferInLine(iterationStep: Int): Boolean {
    return iterationStep % chunksPerLine == this.chunksPerLine - 1
  }

  @Throws(IOException::class)
  override fun processChunk(iterationStep: Int): ProcessResult {
    val chunkRect = obtainChunkSource(iterationStep)
    val photoSrc = requestTile(chunkRect, sampling)

    val displayRect = previewChunkRect

    // The rect is flipped for the preview shape and recycled right after setShape, so it must not
    // be touched again.
    chunkRect.flipVertical()
    displayRect.setShape(chunkRect, null, this.cropRect)
    chunkRect.recycle()

    // No tile yet: the preview shape is set but nothing is encoded and INIT_PHASE is returned for
    // this step.
    if (photoSrc == null) return ProcessResult.INIT_PHASE

    // Single-chunk export copies the tile at export size into a bitmap and compresses it straight
    // into the output file, finishing in one step.
    if (exportInOneChunk) {
      FileOutputStream(File(exportPath)).use { fileOutputStream ->
        prepareTexture.copyFrom(photoSrc, exportWidth, exportHeight)
        prepareTexture.copyToBitmap().compress(Bitmap.CompressFormat.JPEG,
            exportQuality, fileOutputStream)
      }
      return ProcessResult.DONE
    }

    // PREPARE FOR A IMAGE SHIFT TO YUV COLOR SPACE
    prepareTexture.let { prepareTexture ->
      prepareTexture.changeSize(this.chunkHeight, this.chunkWidth)
      // The texture is sized height by width for the order-shifting YUV program; errors are only
      // printed, and stopRecord always runs so recording never stays open.
      try {
        prepareTexture.startRecord(true)
        colorShiftGlProgram.use()
        colorShiftGlProgram.setUniformImage(photoSrc)
        colorShiftGlProgram.blitToViewPort()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        prepareTexture.stopRecord()
      }
    }

    // RENDER STAGE CHUNK INTO TEXTURE
    previewTexture.let { previewTexture ->
      previewTexture.changeSize(showState.stageWidth, showState.stageHeight)
      // The same tile is drawn at stage size into the preview texture so the UI can show export
      // progress.
      try {
        previewTexture.startRecord(false)
        displayRect.enable(shapeDraw)
        shapeDraw.setUniformImage(photoSrc)
        displayRect.draw()
        displayRect.disable()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        previewTexture.stopRecord()
      }
    }

    // Progress is reported 1-based, so the last step reports stepCount of stepCount.
    progressState.setExportProgress(0, stepCount, iterationStep + 1)
    updatePreviewTexture(previewTexture)

    // The native reader pulls from whatever framebuffer is bound, so prepareTexture is bound with
    // its viewport and glFinish waits for rendering to complete first.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prepareTexture.getFrameBufferId())

    prepareTexture.getGlViewport().enable(prepareTexture.textureWidth, prepareTexture.textureHeight)
    GLES20.glFinish()
    readChunkInSwappedOrder()

    EGLLogWrapper.readGlError()
    // Unbinding restores the default framebuffer for later GL work.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

    prepareTexture.getGlViewport().disable()

    // The final step index, stepCount - 1, ends the export.
    return if (iterationStep >= stepCount - 1)
      ProcessResult.DONE
    else
      ProcessResult.PROCESSING
  }

  override fun interruptChunkBench() {}

  /**
   * writeEOF closes the native JPEG stream only in tiled mode; the orientation tag is set to 1
   * before EXIF from the load source is written into the output file.
   */
  override fun finishingExport() {
    if (!exportInOneChunk) {
      writeEOF()
    }

    val exifMode = saveSettings.exifMode
    exifMode.setExifTagValue(Exify.TAG.ORIENTATION, 1.toShort())
    exifMode.writeExif(loadSettings.source, exportPath)
  }

  companion object {

    /**
     * Caps passed to butMin with the computed row and column counts.
     */
    private const val GEN_MAX_CHUNKS_PER_COL = 3
    private const val GEN_MAX_CHUNKS_PER_LINE = 3

    /**
     * The lazy delegate runs loadNativeLib once per process; startExport reads it before any
     * external function is called.
     */
    private val lazyLoadNativeLib: Unit by lazy { loadNativeLib() }
  }
}
