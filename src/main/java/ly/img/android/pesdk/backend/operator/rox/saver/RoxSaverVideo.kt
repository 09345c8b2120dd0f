/*
 * Exports the edited video: it picks an output size and frame rate, builds a native encoder, then
 * feeds it frames one chunk call at a time. startExport must run first because it assigns the
 * lateinit encoder. processChunk either copies source frames straight through in fast trim mode or
 * renders one cropped tile per call. interruptChunkBench shows the last tile in the preview, and
 * finishingExport closes the file. Progress is reported in nanoseconds from the trim start.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMin

class RoxSaverVideo(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private val transformSettings: TransformSettings by lazy { stateHandler.resolve(this) }
    private val showState: EditorShowState by lazy { stateHandler.resolve(this) }
    private val videoState: VideoState by lazy { stateHandler.resolve(this) }
    private val saveSettings: SaveSettings by lazy { stateHandler.resolve(this) }
    private val videoSaveSettings: VideoEditorSaveSettings by lazy { stateHandler.resolve(this) }
    private val trimSettings: TrimSettings by lazy { stateHandler.resolve(this) }
    private val loadState: LoadState by lazy { stateHandler.resolve(this) }
    private val loadSettings: LoadSettings by lazy { stateHandler.resolve(this) }
    private val exportPath by SetupInit { saveSettings.generateOutputFilePath() }
    private val progressState: ProgressState by lazy { stateHandler.resolve(this) }

    /**
     * Target width
     */
    private var exportWidth: Int = 0
    /**
     * Target height
     */
    private var exportHeight: Int = 0

    /**
     * Frame rate of the loaded video source, or 30 when no video source is loaded.
     */
    private var exportFPS: Int = 0

    /**
     * Last tile handed to the encoder, kept so interruptChunkBench can show it in the preview and
     * then clear it.
     */
    private var previewTexture: GlTexture? = null

    /**
     * Assigned only in startExport; any override that runs before it throws.
     */
    private lateinit var videoEncoder: NativeVideoEncoder

    override fun startExport() {
        // A fixed-size aspect config wins, then the current crop region if no export size is set,
        // then the configured export size; a crop region of 1279.6 x 720.4 becomes 1280 x 720.
        if (transformSettings.aspectConfig.isHasFixedSize) {
            exportWidth = transformSettings.aspectConfig.cropWidth
            exportHeight = transformSettings.aspectConfig.cropHeight
        } else if (videoSaveSettings.exportSize.isZero) {
            showState.getCropRegion(MultiRect.obtain()).let {
                exportWidth = it.width.roundToInt()
                exportHeight = it.height.roundToInt()
                it.recycle()
            }
        } else {
            exportWidth = videoSaveSettings.exportSize.width
            exportHeight = videoSaveSettings.exportSize.height
        }


        exportFPS = loadState.videoSource?.frameRate ?: 30

        // A bit rate of zero or less falls back to the source's rate and needs a loaded video
        // source. An end time of zero or less becomes the full duration, converted from
        // microseconds to nanoseconds. Trim mode is allowed only when hasOperations returns false.
        videoEncoder = NativeVideoEncoder(
            videoSource = loadSettings.source,
            outputFile = exportPath,
            width = exportWidth,
            height = exportHeight,
            fps = exportFPS,
            bitRate = videoSaveSettings.bitRate.takeIf { it > 0 } ?: loadState.videoSource!!.bitRate,
            format = videoSaveSettings.exportFormat,
            startTime = trimSettings.startTimeInNanoseconds,
            endTime = trimSettings.endTimeInNanoseconds.takeIf { it > 0 }
                ?: (videoState.durationInMicroseconds * 1000),
            iFrameInterval = videoSaveSettings.iFrameIntervalInSeconds,
            allowTrimMode = !saveSettings.hasOperations(videoSaveSettings.allowFastTrim)
        )

    }

    override fun startChunkBench() {
        if (!videoEncoder.fastTrimMode) videoEncoder.enable()
    }

    override fun processChunk(iterationStep: Int): ProcessResult {
        // Same end-time rule as the encoder, so progress and encoding cover the same span.
        val absMaxDuration = trimSettings.endTimeInNanoseconds.takeIf { it > 0 }
            ?: (videoState.durationInMicroseconds * 1000)

        // Floored at 1 so the progress total is never zero; a trim from 2 s to 5 s gives
        // 3,000,000,000.
        val nanoSecondsInProgress = butMin(absMaxDuration - trimSettings.startTimeInNanoseconds, 1)
        if (videoEncoder.fastTrimMode) {
            do {
                // A negative time ends the loop. Other times are clamped to at least 0, so frames
                // before the trim start never give negative progress.
                val encodedTimeInNano = videoEncoder.copyRemainingFramesFromSource()

                val inProgress =
                    encodedTimeInNano >= 0

                if (!inProgress) break
                progressState.setExportProgress(
                    0,
                    nanoSecondsInProgress,
                    butMin(encodedTimeInNano - trimSettings.startTimeInNanoseconds, 0)
                )
            } while (true)

            return ProcessResult.DONE
        } else if (videoState.hasNextFrame) {
            // The region is recycled after the tile request. If no tile is ready, INIT_PHASE is
            // returned without asking for the next frame, so the same frame is tried again.
            val tile = showState.getCropRegion(MultiRect.obtain()).let {
                val tile = requestTile(it)
                it.recycle()
                tile
            } ?: return ProcessResult.INIT_PHASE
            previewTexture = tile

            progressState.setExportProgress(
                0,
                nanoSecondsInProgress,
                videoState.presentationTimeInNanoseconds - trimSettings.startTimeInNanoseconds
            )

            videoEncoder.addFrame(tile)

            // Advances the video state; PROCESSING means this method should be called again.
            videoState.wantNextFrame()
            return ProcessResult.PROCESSING
        }
        // Reached when no frames remain.
        return ProcessResult.DONE
    }

    override fun interruptChunkBench() {
        if (!videoEncoder.fastTrimMode) {
            videoEncoder.disable()
        }
        previewTexture?.let {
            updatePreviewTexture(it)
        }
        previewTexture = null
    }

    override fun finishingExport() {
        videoEncoder.finalizeVideo()
    }
}
