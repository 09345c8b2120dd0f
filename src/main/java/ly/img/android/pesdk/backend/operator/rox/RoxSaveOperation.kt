/*
 * Runs the export as a GL operation. In export mode each call to doOperation starts the saver
 * once, lets it do one chunk of work, draws the texture it returns into the preview, and flags
 * itself dirty until the saver reports that it is finished. Starting the export acquires the GL
 * render lock unless rendering is headless, and the lock is given back when the export finishes or
 * on release. Outside export mode the operation only passes the full-stage source texture through.
 * Process-wide counters in the companion decide whether the saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import java.util.concurrent.atomic.AtomicInteger

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This operation runs the save process
 * while the image is shown on the screen
 *
 */
open class RoxSaveOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 0f

    /**
     * Set only when an export starts and the GL render was acquired, so the release in onRelease
     * or at the end of the export happens once for each start.
     */
    private var isStarted: Boolean = false

    private var saver: AbstractRoxSaver? = null
    private val loadState by lazy { stateHandlerResolve<LoadState>() }
    private val showState by lazy { stateHandlerResolve<EditorShowState>() }
    private val saveSettings by lazy { stateHandlerResolve<SaveSettings>() }
    private val screenShape by SetupInit { GlRect() }
    private val drawToScreenProgram by SetupInit { GlProgramShapeDraw() }

    override fun glSetup(): Boolean {
        return true
    }

    /**
     * Mirrors the start in doOperation by giving back the GL render only if an export was running.
     * Clearing the saver means a later export builds a new one through initSaver.
     */
    override fun onRelease() {
        super.onRelease()
        if (isStarted) {
            isStarted = false
            if (!isHeadlessRendered) {
                ThreadUtils.saveReleaseGlRender()
            }
        }
        saver = null
    }

    /**
     * Draws a {@link GlTexture} to the preview display.
     *
     * @param texture,      {@link GlTexture} to draw to the display
     * @param destination, optional argument {@link MultiRect} or null
     * if it is null the visible preview view is used
     */
    protected fun showTextureInPreview(texture: GlTexture, destination: MultiRect? = null) {
        // Without a preview display nothing is drawn, and the texture is dropped silently.
        if (showState.currentPreviewDisplay != null) {

            val renderShape = screenShape
            if (destination == null) {
                // Temporary rects are chained to the pool and recycled together.
                val pool = RecyclerMark.obtain()
                val visibleRegion = showState.obtainVisibleImageRegion()
                pool.last.alsoRecyclable = visibleRegion
                pool.last = visibleRegion
                val viewportRect = MultiRect.generateCenteredRect(
                        visibleRegion.width,
                        visibleRegion.height,
                        showState.stageWidth,
                        showState.stageHeight
                )
                pool.last.alsoRecyclable = viewportRect
                pool.last = viewportRect
                viewportRect.flipVertical()
                renderShape.setShapeInViewport(viewportRect)
                // The pooled rects are recycled after the shape has taken their values, so neither
                // rect may be used past this point.
                pool.recycle()
            } else {
                renderShape.setShapeInViewport(destination)
            }

            // The steps must run in order: the shape is enabled with the program, the image
            // uniform is set, then the shape is drawn and disabled again.
            renderShape.enable(drawToScreenProgram)

            drawToScreenProgram.setUniformImage(texture)
            renderShape.draw()

            renderShape.disable()
        }
    }

    private fun initSaver() {
        saver = if (loadState.sourceType == LoadState.SourceType.VIDEO) {
            // The video saver is loaded by name; PNG is used when it is not available.
            try {
                Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                        .getConstructor(RoxSaveOperation::class.java)
                        .newInstance(this) as AbstractRoxSaver
            } catch (e: Exception) {
                RoxSaverPNG(this)
            }
        } else {
            // Export format 1 maps to JPEG and 2 to PNG. Any other value aborts the export with an
            // exception.
            when (saveSettings.determinedExportFormat()) {
                1 -> RoxSaverJPEG(this)
                2 -> RoxSaverPNG(this)
                else -> throw RuntimeException("Can not save unknown format")
            }
        }
    }

    /**
     * In export mode every call lets the saver do one chunk of its work
     * and shows the texture it returns in the preview, until the saver is finished.
     * Otherwise the source texture of the full stage is passed through.
     *
     * @return the source texture, or null in export mode.
     */
    override fun doOperation(requested: Requested): GlTexture? {
        val isExportMode = saveSettings.isInExportMode
        if (isExportMode) {
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireGlRender()
                }
                initSaver()
            }
            val saver = this.saver
            if (saver != null) {
                // Low priority needs both counters above zero. For example, one low-priority hold
                // with no running background encoding gives 1 > 0 but 0 > 0 is false, so the saver
                // keeps normal priority.
                saver.isLowPriority = forceLowPriority.get() > 0 && backgroundTaskProgress.get() > 0
                val textureToShow = saver.doAChunkOfWork()
                if (textureToShow != null) {
                    showTextureInPreview(textureToShow)
                }
                // When the export is finished, the product's edit is saved if a product exists,
                // listeners are notified, the render lock is released, and the saver is dropped.
                if (saver.isFinished) {
                    saveSettings.getProduct()?.saveEdit()
                    saveSettings.notifyExportDone()
                    if (isStarted) {
                        isStarted = false
                        if (!isHeadlessRendered) {
                            ThreadUtils.saveReleaseGlRender()
                        }
                    }
                    this.saver = null
                } else {
                    // Marks the operation dirty so another render pass runs and calls doOperation
                    // again for the next chunk.
                    flagAsDirty()
                }
            } else {
                throw RuntimeException("Export Saver lost")
            }
            return null
        } else {
            // Outside export mode the source is requested with preview mode off, clipped to the
            // whole stage.
            val request = Request.generateSourceRequest(requested)
            request.setIsPreviewMode(false)

            // For example, a 1920 by 1080 stage gives a region from (0, 0) to (1920, 1080).
            val strictPixelRegion = MultiRect.obtain(0, 0, showState.stageWidth, showState.stageHeight)
            request.setRegion(strictPixelRegion)
            val texture = requestSourceAsTexture(request)
            request.recycle()
            return texture
        }
    }

    /**
     * These counters are shared by every instance and thread. Each acquire call must be matched by
     * its release call, or the counts stay raised.
     */
    companion object {
        private val forceLowPriority = AtomicInteger(0)
        private val backgroundTaskProgress = AtomicInteger(0)

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            forceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            forceLowPriority.decrementAndGet()
        }

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskProgress.incrementAndGet()
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskProgress.decrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            // True while at least one background encoding holds the counter.
            return backgroundTaskProgress.get() > 0
        }
    }
}
