/*
 * Draws a decorative frame over the cropped image as an OpenGL textured quad and, while the layer
 * is enabled, lets touch gestures pan, zoom and rotate the crop. The frame is painted into a
 * bitmap with FrameDrawer and uploaded to frameTexture; previews reuse one bitmap covering the
 * visible image region, while export rebuilds it for each requested region. Setup, image-rect
 * changes and settings changes all go through reloadFrame, which either clears the texture for a
 * non-frame config or runs frameReloadTask. A gesture checkpoint stores the crop centre, rotation
 * and rect, and each later move is computed from that stored state.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.frame.FrameDrawer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

open class FrameGlLayer(stateHandler: StateHandler, private var settings: FrameSettings) : GlLayer(stateHandler) {


    //region //////// TransformSettings
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    //endregion

    //region //////// Touch

    private var isMoving = false
    private var startRotation = 0f
    private var startX = 0f
    private var startY = 0f

    //endregion

    //region //////// Frame image Information
    private val imageRectF = RectF()
    /**
     * Holds the config the texture was last built from, so onDrawLayer draws the matching config
     * even after the settings change.
     */
    private var currentFrameConfig = settings.frameConfig
    //endregion

    override fun glSetup(): Boolean {
        // Setup loads the frame once the texture exists, so a frame chosen before setup still
        // appears.
        reloadFrame()
        return true
    }


    //region //////// Overwrite OpenGL draw code
    private val frameRect: GlRect by SetupInit { GlRect() }
    private val frameTexture: GlImageTexture by SetupInit(GlImageTexture.Create::invoke)
    private val frameDrawProgram: GlProgramFrameOpacity by SetupInit { GlProgramFrameOpacity() }

    /**
     * In preview, the cached texture is stretched over the fit rect of the crop. For export, a
     * bitmap is rebuilt for exactly the requested region and fills that region.
     */
    override fun onDrawLayer(requested: Requested) {
        val frameConfig = currentFrameConfig
        if (!frameConfig.isNonFrame) {
            val destination: MultiRect
            if (requested.isPreviewMode) {
                destination = transformSettings.obtainFitRect(requested.transformation)
            } else {
                createFrame(frameConfig, requested)
                destination = MultiRect.obtain(requested.region)
            }
            val region = requested.region
            frameDrawProgram.apply program@{
                // The shader setup depends on whether the texture is external, so it must be
                // chosen before binding the image.
                setProgramConfig(frameTexture.isExternalTexture)
                frameRect.apply {
                    setShape(destination, null, region)
                    enable(this@program)
                    this@program.setUniformImage(frameTexture)
                    setAndroidColorMatrix(ColorMatrixUtils.generateOpacityMatrix(settings.frameOpacity))
                    draw()
                    disable()
                }
            }

            // Both branches obtain destination from a pool, so it is released here whichever path
            // was taken.
            destination.recycle()
        }
    }
    //endregion

    //region //////// Frame Config

    override fun setImageRect(rect: Rect) {
        imageRectF.set(rect)
        // Before setup the texture does not exist, so only the rect is stored and glSetup loads
        // the frame later.
        if (isSetupDone) {
            reloadFrame()
        }

        render()
    }

    private val frameReloadTask = object : ThreadUtils.ReplaceThreadRunnable(frameLoadTaskId) {
        @Synchronized
        override fun run() {
            // Reads the settings when it runs rather than when it was scheduled, so the newest
            // config wins.
            val config = settings.frameConfig
            currentFrameConfig = config
            createFrame(config)
            render()
        }
    }

    private val startCropRect = MultiRect.permanent()

    @Synchronized
    protected fun reloadFrame() {
        val config = settings.frameConfig
        if (config.isNonFrame) {
            currentFrameConfig = config
            frameTexture.setBitmapFromWorker(BitmapFactoryUtils.NOTHING_BITMAP)
            render()
        } else {
            frameReloadTask()
        }
    }

    @Synchronized
    private fun createFrame(frameConfig: FrameAsset, requested: Requested? = null) {
        val pool = RecyclerMark.obtain()

        if (!frameConfig.isNonFrame) {
            // Without a request, the frame is fitted to the visible image region. For export, it
            // is fitted to the full crop rect.
            val frame = if (requested == null) {
                showState.obtainVisibleImageRegion().also { pool += it }
            } else {
                transformSettings.obtainCropRect().also { pool += it }
            }

            // In export, only the requested region is rasterised. In preview, the whole frame is.
            val chunkRect = requested?.region ?: frame

            // Each side is capped at half the max texture size. For example, a 5000 px wide region
            // with an 8192 limit gives a 4096 px wide bitmap.
            val bitmapToDraw = Bitmap.createBitmap(
                chunkRect.width().roundToInt().butMax(GlTexture.maxTextureSize / 2),
                chunkRect.height().roundToInt().butMax(GlTexture.maxTextureSize / 2),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmapToDraw)

            // Shrinks the region's coordinates to fit the possibly smaller bitmap and never
            // enlarges them. With 4096/5000 the factor is 0.8192; for an uncapped side it is about
            // 1.
            canvas.scale(
                (bitmapToDraw.width / chunkRect.width()).butMax(1f),
                (bitmapToDraw.height / chunkRect.height()).butMax(1f)
            )

            // Clears to fully transparent so the image under the frame shows through.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)

            val frameRect = chunkRect

            // Frame bounds are rounded outward to whole pixels before drawing.
            val frameDestination = frame.obtainRoundOut().also { pool += it }

            FrameDrawer.draw(frameConfig, canvas, frameDestination, frameRect, settings.frameScale)

            frameTexture.setBitmapFromWorker(bitmapToDraw)
        }
        // Releases every rect added to the pool, including when nothing was drawn.
        pool.recycle()
    }
    //endregion

    @JvmName("onLayerDirty\$pesdk_backend_frame_release")
    internal fun onLayerDirty() {
        if (isSetupDone) {
            render()
        }
    }

    fun onSettingsChangeEvent() {
        if (isSetupDone) {
            reloadFrame()
        }
    }


    override fun isRelativeToCrop(): Boolean {
        return true
    }

    override fun onActivated() {
        super.onActivated()
        showState.fitImageToStage(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.fitImageToStage(true)
    }

    //region //////// UI Code
    override fun onMotionEvent(event: TransformedMotionEvent) {
        super.onMotionEvent(event)
        if (isEnabled) {
            // Obtained on every event and recycled at the end, whichever branch runs.
            val currentCropRect = transformSettings.obtainCropRect()

            when {
                event.isRelease -> {
                    isMoving = false
                    showState.fitImageToStage(currentCropRect, false)
                }
                // A checkpoint fixes the reference state. Later moves restart from startCropRect,
                // so changes never accumulate.
                event.isCheckpoint -> {
                    startX = currentCropRect.centerX()
                    startY = currentCropRect.centerY()

                    startRotation = transformSettings.rotation

                    startCropRect.set(currentCropRect)
                    isMoving = true
                }
                isMoving -> {
                    val diff = event.obtainTransformDifference()

                    currentCropRect.set(startCropRect)
                    // Pinching to 2x halves the crop, so a 1000 px wide crop becomes 500 px and
                    // the image looks zoomed in.
                    currentCropRect.scaleCentered(1f / diff.scale)
                    // The centre moves opposite the finger: dragging 50 px right moves the centre
                    // from startX to startX - 50.
                    currentCropRect.setCenter(startX - diff.xDiff, startY - diff.yDiff)

                    transformSettings.setCropRect(currentCropRect)
                    transformSettings.setRotation(startRotation + diff.angleDiff)
                    diff.recycle()
                    showState.fitImageToStage(false)
                }
            }

            currentCropRect.recycle()
        }
    }
    //endregion UI Code

    //region //////// Draw UI Code

    private val outerRangePaint = Paint()

    public override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (isEnabled) {
            // Opaque black when idle; a partly transparent black (alpha 0xcc) while dragging.
            outerRangePaint.color = if (isMoving) OUTER_RANGE_DRAG_COLOR else OUTER_RANGE_IDLE_COLOR
            outerRangePaint.style = Paint.Style.FILL

            val maxW = canvas.width.toFloat()
            val maxH = canvas.height.toFloat()

            val cropRect = showState.obtainVisibleImageRegion()

            // The four rects (a full-width top band, left and right side bands, a full-width
            // bottom band) cover everything outside the visible region without overlapping.
            canvas.drawRect(0f, 0f, maxW, cropRect.top, outerRangePaint)

            canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, outerRangePaint)
            canvas.drawRect(cropRect.right, cropRect.top, maxW, cropRect.bottom, outerRangePaint)

            canvas.drawRect(0f, cropRect.bottom, maxW, maxH, outerRangePaint)
            cropRect.recycle()
        }
    }

    /**
     * Any two instances of the same runtime class compare equal whatever their settings, and
     * hashCode agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {
        private var frameLoadTaskId = "FrameLoad"

        var OUTER_RANGE_IDLE_COLOR = 0xff000000.toInt()
        var OUTER_RANGE_DRAG_COLOR = 0xcc000000.toInt()
    }
    //endregion
}
