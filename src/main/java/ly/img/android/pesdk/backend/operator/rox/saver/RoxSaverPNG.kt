package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * Exports the edited image as a PNG file.
 *
 * @see RoxSaveOperation
 */
class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private var outputFile: File? = null
    private var outputStream: FileOutputStream? = null


    private val showState: EditorShowState by lazy { stateHandler.resolve() }
    private val transformSettings: TransformSettings by lazy { stateHandler.resolve() }
    private val saveSettings: SaveSettings by lazy { stateHandler.resolve() }

    private val exportPath by SetupInit { saveSettings.generateOutputFilePath() }

    private var exportWidth = 0
    private var exportHeight = 0

    /**
     * The frame buffer texture the PNG data is prepared in
     */
    private val prepareTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setBehave(GLES20.GL_NEAREST) }
    }
    private val colorShiftGlProgram: GlProgramPreparePNGData by SetupInit {
        GlProgramPreparePNGData()
    }

    override fun startExport() {

        // We handle all cases an just ensure that we do not exceed the maximum frame buffer size.
        // For PNG Images we also care about crop, so we want to crop the image as demanded
        MultiRect.obtain().let { cropRect ->
            val showCroppedRect
                    = showState.getCropRegion(cropRect)
            // Scales the crop region down so no side exceeds GlTexture.maxFrameBufferSize, keeping
            // it centered. This keeps the export within what one frame buffer texture can hold.
            val clippedShowCropRect = MultiRect
                .generateCenteredRect(
                    showCroppedRect.width,
                    showCroppedRect.height,
                    showCroppedRect.width.toDouble().butMax(GlTexture.maxFrameBufferSize.toDouble()),
                    showCroppedRect.height.toDouble().butMax(GlTexture.maxFrameBufferSize.toDouble())
                )!!

            // A fixed-size aspect config exports at its configured crop size and ignores the
            // clipped rect.
            if (transformSettings.aspectConfig.isHasFixedSize) {
                exportWidth = transformSettings.aspectConfig.cropWidth
                exportHeight = transformSettings.aspectConfig.cropHeight
            } else {
                exportWidth = clippedShowCropRect.width.roundToInt()
                exportHeight = clippedShowCropRect.height.roundToInt()
            }
            clippedShowCropRect.recycle()
            showCroppedRect.recycle()

        }

        outputFile = File(exportPath)
        // Creates (or empties) the file now; processChunk opens it again only for the write.
        FileOutputStream(outputFile!!).close()
    }

    override fun startChunkBench() {

    }

    override fun processChunk(iterationStep: Int): ProcessResult {
        val cropRect = transformSettings
            .getCropRect(MultiRect.obtain())
        // Request target pixels.
        val shift = requestTile(cropRect)
        // The rect is only needed to request the tile, so it is returned to the pool right away.
        cropRect.recycle()

        // When no tile is available yet, this returns INIT_PHASE before anything is rendered or
        // written.
        if (shift == null) {
            return ProcessResult.INIT_PHASE
        }

        updatePreviewTexture(shift)

        val fakeView = prepareTexture

        // Resizes the Frame Buffer Texture to the export size
        fakeView.changeSize(exportWidth, exportHeight)
        // A failure in the shader is only printed. The finally block still stops recording, and
        // the file is written from whatever the texture holds.
        try {
            // Starts the frame buffer record.
            fakeView.startRecord(true)

            // Compose color shift and store it into the Frame Buffer Texture
            colorShiftGlProgram.apply {
                use()
                setUniformImage(shift)
                blitToViewPort()
            }
        } catch(ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Stops the frame buffer recording.
            fakeView.stopRecord()
        }

        // If the gl is done we copy it into the outputBitmap and write it into the file.
        FileOutputStream(outputFile!!).use {
            // The raw data matches exportWidth by exportHeight because the texture was resized to
            // them above.
            val outputBitmap = Bitmap.createBitmap(
                fakeView.copyToRaw().data,
                exportWidth,
                exportHeight,
                Bitmap.Config.ARGB_8888
            )
            // PNG is lossless, so Android ignores the quality value of 100.
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            outputBitmap.recycle()
        }

        // We have done all things. We are done.
        return ProcessResult.DONE
    }

    override fun interruptChunkBench() {

    }

    override fun finishingExport() {
        // The stream is opened and closed around the write in processChunk.
        outputFile = null
        outputStream = null
    }

}
