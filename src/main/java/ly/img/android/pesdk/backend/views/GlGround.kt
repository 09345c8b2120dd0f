package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent

import java.util.Objects

import kotlin.math.max
import kotlin.math.min

import ly.img.android.R
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ResourceUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * The GlGround is the surface view that shows the image on the screen.
 */
open class GlGround @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImgLyUISurfaceView(context, attrs, defStyleAttr), RoxOperator.Callback {

    /**
     * Copy of the world transformation, refreshed on the UI thread by onAttachedToUI and
     * onTransformationChanges; onTouchEvent inverts it to map touches into image space.
     */
    protected var uiSafeTransformation: Transformation = Transformation.permanent()
    /**
     * Per-frame snapshot that onDrawLayer copies from uiSafeTransformation before drawing, so the
     * operator, the layers and the offscreen crop region of one frame all see the same
     * transformation even if the UI thread changes it meanwhile.
     */
    protected var glSafeTransformation: Transformation = Transformation.permanent()
    /**
     * Set to (0, 0, w, h) in onSizeChanged; glSetup needs both sides positive, and it sizes the
     * layer request region and the offscreen texture.
     */
    protected var stage = Rect()

    /**
     * Background color used in the glSurfaceView
     */
    private var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)

    /**
     * Width to height ratio of the stage, set on the first size change.
     */
    private var stageRatio = Float.MIN_VALUE

    /**
     * Read in render(force): while it reports export mode, rendering goes on even when the view is
     * detached.
     */
    private var saveSettings: SaveSettings? = null

    /**
     * Every walk over its layerSettingsList in this class holds the layer read lock and releases
     * it in a finally block, so an exception in a layer cannot leave the lock held.
     */
    private var layerListSettings: LayerListSettings? = null

    /**
     * Supplies the crop rect that bounds zoom and pan offsets in onTouchEvent.
     */
    private var transformSettings: TransformSettings? = null

    /**
     * Remember whether the previous event belonged to a pan or zoom gesture, so events that fit
     * neither once such a gesture runs are swallowed until release.
     */
    private var isInPanAction = false
    private var isInZoomAction = false
    /**
     * Screen offset of the crop center from the visible stage center, clamped so the scaled crop
     * never uncovers the visible stage.
     */
    private var zoomOffsetX = 0f
    private var zoomOffsetY = 0f
    /**
     * Values captured at a checkpoint event; each later move applies the gesture's total
     * difference to these rather than accumulating per-event deltas.
     */
    private var startZoomOffsetX = 0f
    private var startZoomOffsetY = 0f
    /**
     * Multiplier over the fit scale, kept between 1 and MAX_ZOOM.
     */
    private var zoomScale = 1f
    private var startZoomScale = 0f

    /**
     * Reused buffers for showState.setTransformation, avoiding an allocation on every move event.
     */
    private val onImageCenterPos = FloatArray(2)
    private val onScreenCenterPos = FloatArray(2)

    /**
     * True once the active layer got a motion event; when the gesture turns into a click, pan or
     * zoom, one cancel notification is sent and the flag cleared.
     */
    private var layerHasReceivedMotionEvent: Boolean = false

    /**
     * Set while the export is rendered.
     */
    private var whileDrawExport = false

    /**
     * Created in glSetup; onDrawLayer and renderOffscreenFromGlMainThread dereference it with !!,
     * so they need a glSetup that returned true first.
     */
    var roxOperator: RoxOperator? = null

    init {
        id = R.id.glGroundView
    }

    override fun invalidate() {
        super.invalidate()
    }

    @Deprecated("Use render() instead", ReplaceWith("render()", "ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView"))
    override fun postInvalidate() {
        super.postInvalidate()
    }

    /**
     * Set the backgroundColor and render the view.
     *
     * @param layerListSettings the settings that hold the background color
     */
    internal fun onSetBackgroundColor(layerListSettings: LayerListSettings) {
        backgroundColor = layerListSettings.backgroundColor
        render()
    }

    public override fun onDrawGl() {
        // Resets GL state at the start of every frame, so the clear and the operator render start
        // from a known state whatever the previous frame left enabled.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

        // Clears with the current background color before the operator draws over it.
        GlClearScissor.viewPortClear(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])

        onDrawLayer()
    }

    /**
     * Returns false, creating nothing, while the stage has no size or showState has no image rect.
     * On success the operator gets the preview operations from showState, the export stack loaded
     * from resources, and this view as callback, so onResultDirty triggers a redraw.
     */
    public override fun glSetup(): Boolean {
        if (stage.width() > 0 && stage.height() > 0) {
            val imageRect = showState.imageRect
            if (imageRect != null) {
                roxOperator = RoxOperator(Objects.requireNonNull(stateHandler)).apply {
                    setOperations(*showState.getRoxOperationClasses())
                    setExportOperations(*(ResourceUtils.recursiveClassArrayLoad(
                            R.array.imgly_operator_export_stack,
                            RoxOperation::class.java) as Array<out Class<out RoxOperation>>))
                    setCallback(this@GlGround)
                }
                return true
            }
        }
        return false
    }

    /**
     * From here on onDrawLayer renders the operator in non-preview mode without layers,
     * getAllowBackgroundRender returns true and renderOffscreen refuses to wait.
     */
    fun startExport() {
        whileDrawExport = true
        render()
    }

    /**
     * Runs on the GL thread from onDrawGl. The transformation snapshot is taken first so the
     * operator and the layers agree; in preview the layers draw after the operator so they appear
     * above the picture, and a pending renderOffscreen request is served by drawing the same frame
     * once more offscreen.
     */
    fun onDrawLayer() {
        glSafeTransformation.set(uiSafeTransformation)
        if (whileDrawExport) {
            roxOperator!!.render(false)
        } else {
            roxOperator!!.render(true)
            drawLayers()
            showState.glPreviewRendered()
            if (needTestDraw) {
                // Stored in the volatile companion field that renderOffscreen polls from another
                // thread.
                offscreenTestDrawResult = renderOffscreenFromGlMainThread()
            }
        }
    }

    /**
     * Draws the GL layers over the operator's picture: the request covers the stage, seen through
     * this frame's world transformation. A layer that needs the picture as backdrop is left out.
     */
    private fun drawLayers() {
        val settings = layerListSettings ?: return
        // Taken from a pool and returned by recycle in the finally block, also when a layer
        // throws.
        val request = Request.obtain()
        request.setIsPreviewMode(true)
        request.setRegion(0f, 0f, stage.width().toFloat(), stage.height().toFloat())
        request.setTransformation(glSafeTransformation)
        settings.acquireLayerReadLock()
        try {
            for (layerSettings in settings.layerSettingsList) {
                val layer = layerSettings.layer
                // A GlLayer gets the request directly; a GlBackdropLayer only when it does not
                // need the backdrop, and is then passed null as the backdrop.
                if (layer is GlLayer) layer.glDrawLayer(request)
                else if (layer is GlBackdropLayer && !layer.needBackdrop()) layer.glDrawLayer(request, null)
            }
        } finally {
            settings.releaseLayerReadLock()
            request.recycle()
        }
    }

    /**
     * ShowState listener method. Is called every time the current transformation changed.
     *
     * @param showState the [EditorShowState] this listener change in
     */
    fun onTransformationChanges(showState: EditorShowState) {
        // The obtained transformation is copied into uiSafeTransformation and then recycled, so
        // the copy must come first.
        showState.obtainWorldTransformation()
                .also { transformation -> uiSafeTransformation.set(transformation).also { transformation.recycle() } }
        render()
    }

    /**
     * This will set this view as the current preview display and attach the layers.
     */
    override fun onAttachedToUI(stateHandler: StateHandler?) {
        super.onAttachedToUI(stateHandler)

        // Registers this view as the preview target; onDetachedFromUI sets it back to null.
        showState.currentPreviewDisplay = this

        // Throws if the state handler is null.
        saveSettings = stateHandler!!.getSettingsModel(SaveSettings::class.java)
        layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
        transformSettings = stateHandler.getStateModel(TransformSettings::class.java)

        showState.obtainWorldTransformation()
                .also { transformation -> uiSafeTransformation.set(transformation).also { transformation.recycle() } }

        // Read from the settings model here, while onSetBackgroundColor later takes it from the
        // layer list settings passed to it.
        backgroundColor = stateHandler.getSettingsModel(LayerListSettings::class.java).backgroundColor

        val settings = layerListSettings
        if (settings != null) {
            settings.acquireLayerReadLock()
            try {
                for (layerSetting in settings.layerSettingsList) {
                    // Each layer's onAttached result is ignored here; onAttachLayer, called next,
                    // calls onAttached again and uses the result.
                    layerSetting.layer.onAttached()
                }
            } finally {
                settings.releaseLayerReadLock()
            }
        }

        // Forwards the stage size to each layer whose onAttached call returns true there, then a
        // render is requested.
        onAttachLayer()
        render()
    }

    /**
     * Does nothing until the view is attached; safe to call again when layers are added.
     */
    internal fun onAttachLayer() {
        if (isAttached) {
            val settings = layerListSettings
            if (settings != null) {
                settings.acquireLayerReadLock()
                try {
                    for (layerSetting in settings.layerSettingsList) {
                        val layer = layerSetting.layer
                        if (layer.onAttached())
                            layer.onSizeChanged(stage.width(), stage.height())
                    }
                } finally {
                    settings.releaseLayerReadLock()
                }
            }
        }
    }

    /**
     * Each layer gets onDetached under the read lock before the preview registration is cleared.
     */
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        val settings = layerListSettings
        if (settings != null) {
            settings.acquireLayerReadLock()
            try {
                for (layerSetting in settings.layerSettingsList) {
                    layerSetting.layer.onDetached()
                }
            } finally {
                settings.releaseLayerReadLock()
            }
        }
        showState.currentPreviewDisplay = null
    }

    /**
     * Maps the touch event into image coordinates with the inverted ui transformation and handles it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The inverted transformation is recycled as soon as the transformed event holds it; the
        // event is recycled after handling. Returning true keeps this view receiving the rest of
        // the gesture.
        uiSafeTransformation.obtainInverted()
                .also { inverseTransform ->
                    TransformedMotionEvent.obtain(event, inverseTransform).also { transformedEvent ->
                        inverseTransform.recycle()
                        onTouchEvent(transformedEvent)
                        transformedEvent.recycle()
                    }
                }
        return true
    }

    fun onTouchEvent(event: TransformedMotionEvent): Boolean {
        // Canvas modes: 1 = pan, 2 = zoom, 4 = click, 8 = double tap
        val isPanAction = showState.hasCanvasMode(1) && event.pointerCount == 1
        val isZoomAction = showState.hasCanvasMode(2) && event.pointerCount == 2
        val isClickAction = showState.hasCanvasMode(4) && event.hasClicked()
        val isDoubleTapAction = showState.hasCanvasMode(8) && event.hasDoubleTapped()

        // Once a pan or zoom runs, an event fitting neither, such as a third finger, is swallowed;
        // only its release cancels any layer event, ends the layer touch and resets both flags.
        if (isInPanAction || isInZoomAction) {
            if (!isZoomAction && !isPanAction) {
                if (event.isRelease) {
                    if (layerHasReceivedMotionEvent) {
                        layerHasReceivedMotionEvent = false
                        showState.notifyCanceledLayerEvent()
                    }
                    showState.notifyLayerTouchEnd()
                    isInPanAction = false
                    isInZoomAction = false
                }
                return true
            }
        }
        // Otherwise the current event decides which gesture is running.
        isInPanAction = isPanAction
        isInZoomAction = isZoomAction

        // A double tap takes precedence over click, pan, zoom and layer input.
        if (isDoubleTapAction) {
            showState.notifyLayerDoubleTapped()
        } else {
            if (isClickAction) {
                if (layerHasReceivedMotionEvent) {
                    layerHasReceivedMotionEvent = false
                    showState.notifyCanceledLayerEvent()
                }

                // Select the topmost layer that responds to the click
                var newSelection: LayerListSettings.LayerSettings? = null
                val settings = layerListSettings
                if (settings != null) {
                    settings.acquireLayerReadLock()
                    try {
                        val list = settings.layerSettingsList
                        // Walks from the end of the list, so the last layer that responds to the
                        // click wins; if none does, null is passed to setSelected.
                        for (i in list.size - 1 downTo 0) {
                            val layerSettings = list[i]
                            if (layerSettings.layer.doRespondOnClick(event)) {
                                newSelection = layerSettings
                                break
                            }
                        }
                    } finally {
                        settings.releaseLayerReadLock()
                    }
                }
                // Assumes layer list settings were set in onAttachedToUI.
                layerListSettings!!.setSelected(newSelection)
            } else {
                if (isPanAction || isZoomAction) {
                    if (layerHasReceivedMotionEvent) {
                        layerHasReceivedMotionEvent = false
                        showState.notifyCanceledLayerEvent()
                    }

                    // A checkpoint marks a gesture start or a pointer change; storing the current
                    // values there makes later differences relative to this moment.
                    if (event.isCheckpoint) {
                        startZoomOffsetX = zoomOffsetX
                        startZoomOffsetY = zoomOffsetY
                        startZoomScale = zoomScale
                    } else {
                        event.obtainTransformDifference()
                                .also { moveState ->
                                    event.screenEvent.obtainTransformDifference()
                                            .also { panState ->
                                                showState.getVisibleStage(MultiRect.obtain())
                                                        .also { visibleStage ->
                                                            transformSettings!!.obtainCropRect()
                                                                    .also { cropRect ->
                                                                        val minScale = max(0.001f, min(visibleStage.width() / cropRect.width(), visibleStage.height() / cropRect.height()))
                                                                        // The pinch scale multiplies the value saved at the
                                                                        // checkpoint; the lower bound 1 keeps the image from
                                                                        // shrinking below the fit scale.
                                                                        zoomScale = MathUtils.clamp(startZoomScale * panState.scale, 1f, MAX_ZOOM)
                                                                        // Continuing the example, zoomScale 2 gives scale
                                                                        // 0.5 * 2 = 1.0.
                                                                        val scale = minScale * zoomScale

                                                                        // Half of how far the scaled crop overflows the
                                                                        // visible stage, or 0 if it fits. Example: width
                                                                        // 2000 * 1.0 - 1000 gives 500, height 1000 - 800
                                                                        // gives 100.
                                                                        val maxZoomOffsetX = max((cropRect.width() * scale - visibleStage.width()) / 2f, 0f)
                                                                        val maxZoomOffsetY = max((cropRect.height() * scale - visibleStage.height()) / 2f, 0f)

                                                                        // Subtracting the pan difference moves the screen
                                                                        // center by the finger movement, since
                                                                        // onScreenCenterPos subtracts the offset; so the
                                                                        // image follows the finger within ±max offset.
                                                                        zoomOffsetX = MathUtils.clamp(startZoomOffsetX - panState.xDiff, -maxZoomOffsetX, maxZoomOffsetX)
                                                                        zoomOffsetY = MathUtils.clamp(startZoomOffsetY - panState.yDiff, -maxZoomOffsetY, maxZoomOffsetY)

                                                                        // The crop center is mapped onto the visible stage
                                                                        // center shifted by the offset.
                                                                        onImageCenterPos[0] = cropRect.centerX()
                                                                        onImageCenterPos[1] = cropRect.centerY()

                                                                        onScreenCenterPos[0] = visibleStage.centerX() - zoomOffsetX
                                                                        onScreenCenterPos[1] = visibleStage.centerY() - zoomOffsetY

                                                                        showState.setTransformation(scale, onImageCenterPos, onScreenCenterPos)
                                                                    }
                                                                    .also { cropRect -> cropRect.recycle() }
                                                        }
                                                        .also { visibleStage -> visibleStage.recycle() }
                                            }
                                }
                                .also { moveState -> moveState.recycle() }
                    }
                } else {
                    // Outside pan, zoom, click and double tap, the touch goes to the active layer,
                    // framed by touch start at the checkpoint and touch end at release.
                    if (event.isCheckpoint) {
                        showState.notifyLayerTouchStart()
                    }
                    // Get the active layer
                    val layer = layerListSettings!!.active?.layer
                    if (layer != null) {
                        layerHasReceivedMotionEvent = true
                        layer.onMotionEvent(event)
                    }
                    if (event.isRelease) {
                        showState.notifyLayerTouchEnd()
                    }

                }
            }

        }
        // Every release, whatever path was taken, clears all gesture state.
        if (event.isRelease) {
            layerHasReceivedMotionEvent = false
            isInPanAction = false
            isInZoomAction = false
        }

        return true
    }

    /**
     * This will fit the image to the stage if the showState.scale has fallen under 1.01f.
     */
    protected fun updateStageOverlap() {
        // Below a scale of 1.01 the image is fitted to the stage again.
        if (showState.scale < 1.01f) {
            showState.fitImageToStage(true)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Float.MIN_VALUE marks an unset ratio, so only the first size change sets it. A height of
        // 0 makes it infinite, or NaN when the width is 0 too.
        stageRatio = if (stageRatio == Float.MIN_VALUE) {
            w / h.toFloat()
        } else {
            stageRatio
        }

        // Every layer then gets the new stage size.
        stage.set(0, 0, w, h)
        val settings = layerListSettings
        if (settings != null) {
            settings.acquireLayerReadLock()
            try {
                for (layerSetting in settings.layerSettingsList) {
                    layerSetting.layer?.onSizeChanged(stage.width(), stage.height())
                }
            } finally {
                settings.releaseLayerReadLock()
            }
        }
    }

    /**
     * UI overlays are painted onto the canvas after the view's own drawing, in list order.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val overlayDrawers = showState.uiOverlayDrawers
        for (i in 0 until overlayDrawers.size) {
            overlayDrawers[i].onDrawUI(canvas)
        }
    }

    fun previewForceRendering() {
        render()
    }

    /**
     * Holds the frame that renderOffscreen reads: the preview drawn once more, at the stage's size.
     */
    private val offscreenTexture by lazy { GlFrameBufferTexture() }

    /**
     * Runs on the GL thread from onDrawLayer. The preview frame is recorded into a framebuffer
     * sized to the stage, with stopRecord in finally. The crop region's y is flipped because GL
     * rows start at the bottom: stage height 1000 and clip bottom 900 give y = 100.
     */
    fun renderOffscreenFromGlMainThread(): Bitmap {
        val texture: GlFrameBufferTexture? = offscreenTexture.also {
            it.changeSize(stage.width(), stage.height())
            it.startRecord()
            try {
                GlClearScissor.viewPortClear(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])
                roxOperator!!.render(true)
                drawLayers()
            } finally {
                it.stopRecord()
            }
        }
        val recycleDummy = MultiRect.obtain()
        return showState.getVisibleImageRegion(glSafeTransformation, recycleDummy)
                .obtainRounded()
                .let { clipRect ->
                    val x = clipRect.left
                    val y = stage.height() - clipRect.bottom
                    val w = clipRect.width()
                    val h = clipRect.height()

                    // Both rects go back to the pool after their values were read into x, y, w and
                    // h.
                    RectRecycler.recycle(recycleDummy)
                    RectRecycler.recycle(clipRect)

                    (if (cropTestDraw) texture!!.copyToBitmap(x, y, w, h)
                    else texture!!.copyToBitmap())
                }
    }

    /**
     * Synchronized serializes callers on this instance, but the flags live in the companion and
     * are shared by every instance. Blocks until the GL thread stores a frame and returns a
     * mutable ARGB_8888 copy.
     */
    @Synchronized
    fun renderOffscreen(cropToFit: Boolean): Bitmap {
        // Waits until any pending request, possibly from another instance, has been served.
        while (needTestDraw)
            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw e
            }

        // Cleared before the flag is raised so an old result cannot be taken for this request.
        offscreenTestDrawResult = null
        needTestDraw = true

        cropTestDraw = cropToFit
        render()

        // This blocks the calling thread until the GL thread stores a frame in onDrawLayer. It
        // must not be called from the GL thread. A detached view or an export draws no preview
        // frame, so the request fails then instead of waiting forever.
        while (offscreenTestDrawResult == null) {
            if (!isAttached || whileDrawExport) {
                needTestDraw = false
                throw IllegalStateException("No preview frame is drawn while detached or exporting")
            }
            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                needTestDraw = false
                throw e
            }

        }
        // The copy is returned and the shared field cleared, so the next request starts empty.
        val result = offscreenTestDrawResult!!.copy(Bitmap.Config.ARGB_8888, true)
        offscreenTestDrawResult = null
        needTestDraw = false
        return result
    }

    /**
     * Equality is identity: two views are equal only if they are the same object.
     */
    override fun equals(other: Any?) =
            other === this

    /**
     * Called by the operator when its result changes; triggers a redraw.
     */
    override fun onResultDirty() {
        render()
    }

    /**
     * Non-forced rendering; subclasses can override only render(force).
     */
    override final fun render() {
        render(false)
    }

    override fun render(force: Boolean) {
        // Requests are dropped unless the view is attached or the save settings report export
        // mode.
        if (isAttached || saveSettings?.isInExportMode == true) {
            super.render(force)
        }
    }

    protected fun onPauseEvent2() {
        onPauseEvent()
    }

    protected fun onResumeEvent2() {
        onResumeEvent()
    }

    /**
     * Background rendering is allowed only after startExport.
     */
    override fun getAllowBackgroundRender() = whileDrawExport

    companion object {

        /**
         * Upper bound for zoomScale, shared by all instances.
         */
        var MAX_ZOOM = 30f

        /**
         * Volatile because the calling thread writes these and the GL thread reads them in
         * onDrawLayer and renderOffscreenFromGlMainThread.
         */
        @Volatile
        private var cropTestDraw: Boolean = false

        @Volatile
        private var needTestDraw: Boolean = false

        @Volatile
        private var offscreenTestDrawResult: Bitmap? = null
    }
}
