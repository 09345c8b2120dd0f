/*
 * Draws a brush painting over the image with OpenGL, building it up step by step in an offscreen
 * frame buffer that is drawn onto the image area every frame. In edit mode, touch events start a
 * paint chunk at each checkpoint, add image-relative points and finish the chunk on ACTION_UP;
 * every change, and each Painting callback, asks for a render. onDrawLayer holds the chunk list
 * lock while it works. It may rebuild the frame buffer from the newest cached bitmap, draws
 * pending chunks into a per-chunk buffer under a per-frame point budget, and merges finished
 * chunks into the frame buffer. glSetup sizes its textures from the rect stored by setImageRect,
 * and bitmaps of finished chunks are saved asynchronously as restart points.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.brush.BrushHistoryCache
import ly.img.android.pesdk.backend.brush.R
import ly.img.android.pesdk.backend.brush.drawer.PaintChunkDrawer
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.TransformedMotionEvent

@Suppress("MemberVisibilityCanBePrivate")
open class PaintGlLayer(stateHandler: StateHandler, brushSettings: BrushSettings) : GlLayer(stateHandler), Painting.Callback {
    protected var ignoreEvents: Boolean = false
    /**
     * Index of the next chunk to draw; chunks below it are already merged into frameBufferTexture.
     */
    private var lastDrawnChunkIndex: Int = 0
    /**
     * How far along the current chunk has been drawn; 0 means the chunk starts fresh, so
     * chunkBufferTexture is recorded from scratch.
     */
    private var lastDrawnChunkLength: Float = 0.toFloat()
    /**
     * Points drawn since the last cache save; a chunk is cached only once this reaches
     * MAX_POINTS_DRAWN_PER_FRAME.
     */
    private var pointDrawCountSinceLastCache: Int = 0
    private val imageRect = RectRecycler.obtain()
    /**
     * Extra columns that round the image width up to a multiple of 8, which both buffers use as
     * their width.
     */
    private var imageRectWidthOverhang: Int = 0
    private lateinit var chunkBufferTexture: GlFrameBufferTexture
    private lateinit var frameBufferTexture: GlFrameBufferTexture
    private lateinit var cacheDrawTexture: GlImageTexture
    /**
     * When true, the next onDrawLayer rebuilds the frame buffer before drawing new chunks.
     */
    private var clearFrameBuffer = true

    private val pointAllocation = FloatArray(2)
    /**
     * One-element array passed to drawGl, which reads and updates the budget in place; a negative
     * value after the call is treated as the frame budget being used up.
     */
    private val limitDrawPoints = intArrayOf(MAX_POINTS_DRAWN_PER_FRAME)

    private val brushSettings: BrushSettings = brushSettings
    protected val painting: Painting
        get() = brushSettings.painting

    private val transformSettings: TransformSettings by stateHandlerResolve<TransformSettings>()

    private lateinit var glDrawScissor: GlClearScissor
    private lateinit var glDisplayScissor: GlClearScissor

    private lateinit var shapeDrawProgram: GlProgramShapeDraw
    private lateinit var stageShape: GlShape
    private lateinit var imageShape: GlRect
    private lateinit var relativeImageContext: RelativeContext
    private lateinit var relativeBufferContext: RelativeContext
    private lateinit var paintChunkDrawer: PaintChunkDrawer

    protected var isAvailable: Boolean = false
    protected var isValidEventChain: Boolean = false

    /**
     * Index of the last chunk that existed when this layer was built (-1 if there were none); only
     * chunks finished at later positions become cache candidates.
     */
    private var firstSaveStateChunkId = 0

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun glSetup(): Boolean {
        clearFrameBuffer = true
        lastDrawnChunkIndex = 0

        glDrawScissor = GlClearScissor()
        glDisplayScissor = GlClearScissor()

        shapeDrawProgram = GlProgramShapeDraw()

        cacheDrawTexture = GlImageTexture().apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        run {
            val width = imageRect.width()
            val modulo = 8

            // Width 1001 gives 1001 % 8 = 1, then (8 - 1) % 8 = 7, padded to 1008, overhang 7;
            // width 1000 gives (8 - 0) % 8 = 0, so no overhang.
            imageRectWidthOverhang = ((width + (modulo - width % modulo) % modulo) - width)
        }

        run {
            val width = imageRect.width()
            val modulo = 8
            val height = imageRect.height()

            frameBufferTexture =
                GlFrameBufferTexture((width + (modulo - width % modulo) % modulo), height).apply {
                    setBehave(
                        GLES20.GL_LINEAR,
                        GLES20.GL_CLAMP_TO_EDGE
                    )
                }
        }
        run {
            val width = imageRect.width()
            val modulo = 8
            val height = imageRect.height()

            chunkBufferTexture =
                GlFrameBufferTexture((width + (modulo - width % modulo) % modulo), height).apply {
                    setBehave(
                        GLES20.GL_LINEAR,
                        GLES20.GL_CLAMP_TO_EDGE
                    )
                }
        }

        // Ratio of padded to real width, e.g. 1008 / 1001; mapping source x from 0 to scaleU onto
        // the full target puts relative x = 1 at 1001/1008 of the padded buffer, the image's right
        // edge.
        val scaleU =
            (imageRect.width() + (8 - imageRect.width() % 8) % 8).toFloat() / (imageRect.width())

        // Frame buffer coordinates, widened by the padding to a multiple of 8
        val frameBufferBounds = floatArrayOf(0f, 0f, 0f, 1f, scaleU, 0f, scaleU, 1f)

        // Target coordinates
        val targetBounds = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        GlShape.normalizeToVertexCords(targetBounds, 1f, 1f)

        // mapCordsToOpenGlMatrix lives in the companion, so every instance shares it and each
        // glSetup rewrites it.
        mapCordsToOpenGlMatrix.setToCordsMapping(frameBufferBounds, targetBounds)

        paintChunkDrawer = PaintChunkDrawer()
        paintChunkDrawer.setupForGl()
        imageShape = GlRect(false)
        stageShape = GlShape(true)

        isAvailable = true
        return true
    }

    /**
     * Takes the chunk count under the lock so it is not read while the list is changing.
     */
    init {
        painting.paintChunks.lock()
        firstSaveStateChunkId = painting.paintChunks.size - 1
        painting.paintChunks.unlock()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeCallback(this)
        super.onDetachedFromUI(stateHandler)
    }

    /**
     * Drops a chunk left unfinished by an interrupted touch; reporting the list change lets the
     * frame buffer be rebuilt if already drawn chunks are gone.
     */
    fun onTouchEnd() {
        if (painting.removeUnfinishedChunk()) {
            paintingChunkListChanged(painting)
        }
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {
        if (!brushSettings.isInEditMode) {
            return
        }

        if (event.isCheckpoint) {
            if (!hasMemoryToDraw()) {
                if (ignoreEvents != true) {
                    Toast.makeText(
                        PESDK.getAppContext(),
                        R.string.pesdk_brush_text_bufferOverflowWarning,
                        Toast.LENGTH_SHORT
                    ).show()
                    ignoreEvents = true
                }
                return
            }
            ignoreEvents = false

            // Only one unfinished chunk exists at a time; any leftover is removed before a new one
            // starts.
            painting.removeUnfinishedChunk()
            painting.startPaintChunk(brushSettings.brush)
            isValidEventChain = true
        }
        // Points are accepted only inside a chain started by a checkpoint; after ACTION_UP the
        // chain stays closed until the next checkpoint.
        if (!ignoreEvents && isValidEventChain) {
            val absolutePos = event.getInterpolatedPosition(pointAllocation)
            val pos = relativeImageContext.toRelative(absolutePos)
            painting.addPoint(pos)

            if (event.actionMasked == MotionEvent.ACTION_UP) {
                if (painting.finalizePaintChunk()) {
                    paintingChunkFinished()
                }
                isValidEventChain = false
            }

            render()
        }
    }

    override fun isRelativeToCrop(): Boolean =
        false

    private fun hasMemoryToDraw(): Boolean {
        return true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        painting.addCallback(this)
    }

    /**
     * Both relative contexts and imageRect come from the same rect; imageRect is copied into the
     * recycled instance, not replaced.
     */
    override fun setImageRect(rect: Rect) {
        relativeImageContext = RelativeContext(rect)
        relativeBufferContext = RelativeContext(rect)
        imageRect.set(rect)
    }

    fun paintingChunkFinished() {
        render()
    }

    override fun paintingHasChanged(painting: Painting) {
        render()
    }

    override fun paintingChunkCreate(painting: Painting, newChunk: PaintChunk) {
        render()
    }

    override fun paintingChunkDestroy(painting: Painting, removedChunk: PaintChunk) {
        clearFrameBuffer = true
        render()
    }

    override fun paintingChunkListChanged(painting: Painting) {
        val chunks = painting.paintChunks
        chunks.lock()
        val size = try {
            chunks.size
        } finally {
            chunks.unlock()
        }

        // The list shrank to or below the drawn index, e.g. lastDrawnChunkIndex 5 with size 5
        // after an undo, so the frame buffer still shows removed chunks and must be rebuilt.
        if (size <= lastDrawnChunkIndex) {
            clearFrameBuffer = true
        }
        render()
    }

    override fun equals(other: Any?): Boolean {
        // Any two instances of the same class compare equal, whatever their state.
        return other != null && this.javaClass == other.javaClass
    }

    override fun onDrawLayer(requested: Requested) {
        glDrawScissor.enable()

        var drawNotFinished = false
        val chunks = painting.paintChunks.lock()
        try {
            if (clearFrameBuffer) {
                lastDrawnChunkLength = 0f
                try {
                    frameBufferTexture.startRecord(true)
                    lastDrawnChunkIndex = butMax(lastDrawnChunkIndex, chunks.size - 1)

                    // Walks back from the newest chunk to one with a cached bitmap, draws that
                    // bitmap as the base and resumes right after it; chunk 0's cache is never
                    // checked, so with no cache found drawing restarts from the first chunk.
                    while (lastDrawnChunkIndex > 0) {
                        val cache =
                            BrushHistoryCache.getCache(chunks[lastDrawnChunkIndex])
                        if (cache == null) {
                            lastDrawnChunkIndex--
                            continue
                        }

                        stageShape.enable(shapeDrawProgram)
                        cacheDrawTexture.setBitmap(cache)
                        shapeDrawProgram.setUniformImage(cacheDrawTexture)
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.disable()

                        lastDrawnChunkIndex++
                        break
                    }
                    lastDrawnChunkIndex = butMin(lastDrawnChunkIndex, 0)

                    // Reached only without an exception; otherwise the flag stays true and the
                    // next frame tries the rebuild again.
                    clearFrameBuffer = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecord()
                }
            }

            var chunkNeedCached: PaintChunk? = null
            // The point budget is reset for each frame.
            limitDrawPoints[0] = MAX_POINTS_DRAWN_PER_FRAME
            while (lastDrawnChunkIndex < chunks.size) {
                val chunk = chunks[lastDrawnChunkIndex]
                paintChunkDrawer.setChunk(chunk, relativeBufferContext)
                // A nonzero length means the chunk is being continued from the previous frame, so
                // its buffer is kept.
                chunkBufferTexture.startRecord(lastDrawnChunkLength == 0f)

                lastDrawnChunkLength = paintChunkDrawer.drawGl(
                    mapCordsToOpenGlMatrix,
                    lastDrawnChunkLength,
                    limitDrawPoints
                )

                // Break at limit
                if (limitDrawPoints[0] < 0 || lastDrawnChunkIndex >= chunks.size - 1) {
                    // Stops when the budget is spent or the last chunk is reached; the last chunk
                    // stays in chunkBufferTexture instead of being merged, because it may still
                    // grow.
                    pointDrawCountSinceLastCache += (MAX_POINTS_DRAWN_PER_FRAME - limitDrawPoints[0])
                    chunkBufferTexture.stopRecord()
                    // Leftover work triggers another render after the lock is released.
                    drawNotFinished = limitDrawPoints[0] < 0
                    break
                } else {
                    lastDrawnChunkLength = 0f
                    lastDrawnChunkIndex++
                    if (lastDrawnChunkIndex >= firstSaveStateChunkId) {
                        chunkNeedCached = chunk
                    }
                }

                pointDrawCountSinceLastCache += (MAX_POINTS_DRAWN_PER_FRAME - limitDrawPoints[0])
                chunkBufferTexture.stopRecord()

                // Merges the finished chunk's buffer into the frame buffer.
                try {
                    frameBufferTexture.startRecord(false)
                    stageShape.enable(paintChunkDrawer.getChunkDrawGlProgram(chunkBufferTexture))

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    stageShape.disable()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecord()
                }

            }
            // Skips caching until at least a full frame budget of points has piled up, e.g. 3000
            // points against 5000, which limits bitmap copies.
            if (pointDrawCountSinceLastCache < MAX_POINTS_DRAWN_PER_FRAME) {
                chunkNeedCached = null
            }

            // calc and set target Scissor
            MultiRect.obtain(imageRect).let {
                // Widened by the overhang so the drawn shape covers the padded buffer width.
                it.right += imageRectWidthOverhang
                imageShape.setShape(it, requested.transformation, requested.region)
                it.recycle()
            }

            // Clips output to the fitted rect for the requested transformation.
            transformSettings.obtainFitRect(requested.transformation).let {
                glDisplayScissor.set(it, requested.region)
                it.recycle()
            }

            glDisplayScissor.enable()
            imageShape.enable(shapeDrawProgram)
            shapeDrawProgram.setUniformImage(frameBufferTexture)
            imageShape.draw()
            imageShape.disable()
            // The chunk still being drawn is shown on top of the merged frame buffer.
            if (lastDrawnChunkLength != 0f) {
                imageShape.enable(paintChunkDrawer.getChunkDrawGlProgram(chunkBufferTexture))
                imageShape.draw()
                imageShape.disable()
            }
            glDisplayScissor.disable()

            // Runs before unlocking, while the frame buffer still holds exactly the chunks up to
            // the candidate.
            cacheChunk(chunkNeedCached)

        } finally {
            chunks.unlock()
        }
        if (drawNotFinished) {
            render()
        }
        glDisplayScissor.disable()
    }

    /**
     * Copies the frame buffer pixels and saves them asynchronously for the chunk, which
     * onDrawLayer's rebuild later uses as a starting point; the point counter resets even when a
     * cache already existed.
     */
    private fun cacheChunk(chunkNeedCached: PaintChunk?) {
        if (chunkNeedCached != null && hasMemoryToDraw()) {
            if (!BrushHistoryCache.hasCache(chunkNeedCached)) {
                BrushHistoryCache.saveCacheAsync(
                    chunkNeedCached,
                    frameBufferTexture.copyToRaw(null)
                )
            }
            pointDrawCountSinceLastCache = 0
        }
    }

    companion object {
        /**
         * Mutable and shared by all instances; it sets the per-frame point budget and the caching
         * threshold.
         */
        var MAX_POINTS_DRAWN_PER_FRAME = 5000

        private val mapCordsToOpenGlMatrix = Transformation.permanent()
    }
}
