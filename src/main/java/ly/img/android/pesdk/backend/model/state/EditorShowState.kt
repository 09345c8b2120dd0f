package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.constant.CanvasMode
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.backend.views.UIOverlayDrawer
import ly.img.android.pesdk.utils.ResourceUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Keeps states of the preview canvas.
 */
class EditorShowState : ImglyState() {
  /**
   * True after [callReady] was called.
   */
  var isReady = false
    private set

  /**
   * The source image region in the scale of source image.
   */
  var imageRect = Rect(0, 0, 1, 1)
    private set

  /**
   * The source image region as [MultiRect].
   */
  val imageRectF = MultiRect.permanent(0f, 0f, 1f, 1f)

  /**
   * The full preview render size.
   */
  val realStageRect = Rect()

  /**
   * The visible part of the preview stage, reused by [getVisibleStage].
   */
  private val visibleStage = Rect()

  /**
   * The scale of the image to fit the preview size.
   */
  var scale = 1f
    private set

  private val transformSettings: TransformSettings? by stateHandlerResolve()

  /**
   * The bottom position the visible stage is cut to, if greater than 0.
   */
  var stageBottomCut: Int = -1
    set(value) {
      // The event fires on every assignment, even when the value is unchanged.
      field = value
      dispatchEvent(EditorShowState.Event.STAGE_OVERLAP)
    }

  /**
   * The current [GlGround] instance on display.
   */
  var currentPreviewDisplay: GlGround?
    get() = currentPreviewDisplayRef.get()
    set(value) {
      currentPreviewDisplayRef = WeakReference(value)
    }

  /**
   * The weak reference keeps this state from holding the GlGround alive; the getter returns null
   * once it has been collected.
   */
  private var currentPreviewDisplayRef = WeakReference<GlGround?>(null)

  private var canvasTransformation: Transformation? = null

  private var transformationAnimation: ValueAnimator? = null
  private var imageHasTransparency = false
  private var isPreviewReady = false
  @CanvasMode.Value
  private var canvasMode = DEFAULT_CANVAS_MODE

  val uiOverlayDrawers = ArrayList<UIOverlayDrawer>()

  /**
   * Returns the shared visibleStage field, so its content changes on every call.
   */
  private fun getVisibleStage(): Rect {
    return getVisibleStage(visibleStage)
  }

  /**
   * The preview canvas is dirty and must be redraw.
   */
  fun callPreviewDirty() {
    dispatchEvent(EditorShowState.Event.PREVIEW_DIRTY)
  }

  /**
   * This should be called if the preview get paused.
   */
  fun notifyOnPause() {
    dispatchEvent(EditorShowState.Event.PAUSE)
  }

  /**
   * This should be called if the preview get resumed.
   */
  fun notifyOnResume() {
    dispatchEvent(EditorShowState.Event.RESUME)
  }

  /**
   * This should be called if the preview get finish.
   */
  fun notifyOnShutdown() {
    dispatchEvent(EditorShowState.Event.SHUTDOWN)
  }

  /**
   * Sets a new preview view size.
   *
   * @param left   The left bound position.
   * @param top    The top bound position.
   * @param width  The width of the preview.
   * @param height The height of the preview.
   */
  fun setPreviewSize(left: Int, top: Int, width: Int, height: Int): EditorShowState {
    // Width and height are turned into right and bottom edges, so the stage may start at a
    // non-zero offset.
    realStageRect.set(left, top, left + width, top + height)
    dispatchEvent(EditorShowState.Event.CHANGE_SIZE)
    return this
  }

  /**
   * Call this when a layer canceled it last event.
   */
  fun notifyCanceledLayerEvent() {
    dispatchEvent(EditorShowState.Event.CANCELED_LAYER_EVENT)
  }

  /**
   * Call this when a layer got double tap.
   */
  fun notifyLayerDoubleTapped() {
    dispatchEvent(EditorShowState.Event.LAYER_DOUBLE_TAPPED)
  }

  /**
   * Is called if [GlGround] render his GL scene and was complete.
   */
  fun glPreviewRendered() {
    // IS_READY fires only on the first render; PREVIEW_RENDERED follows on every render.
    if (!isPreviewReady) {
      isPreviewReady = true
      dispatchEvent(EditorShowState.Event.IS_READY)
    }
    dispatchEvent(EditorShowState.Event.PREVIEW_RENDERED)
  }

  /**
   * Returns the current visible stage which can be bend by [stageBottomCut].
   *
   * @param rect The destination [MultiRect], used to prevent the allocation tax.
   */
  fun getVisibleStage(rect: MultiRect): MultiRect {
    rect.set(realStageRect)
    // A cut of 0 or less means no cut. min keeps a cut below the stage bottom from enlarging it.
    // The cut is in the same coordinates as realStageRect. Example: stage (0, 100, 1080, 2020)
    // with cut 1500 gives (0, 100, 1080, 1500), then (0, 0, 1080, 1400) after the offset.
    if (stageBottomCut > 0) {
      rect.bottom = min(realStageRect.bottom, stageBottomCut).toFloat()
    }
    // Moves the result to stage-local coordinates, so only its size is kept.
    rect.offsetTo(0f, 0f)
    return rect
  }

  /**
   * Returns the current visible stage which can be bend by [stageBottomCut].
   *
   * @param rect The destination [Rect], used to prevent the allocation tax.
   */
  fun getVisibleStage(rect: Rect): Rect {
    rect.set(realStageRect)
    if (stageBottomCut > 0) {
      rect.bottom = min(realStageRect.bottom, stageBottomCut)
    }
    rect.offsetTo(0, 0)
    return rect
  }


  /**
   * Call this when a layer starts be touched.
   */
  fun notifyLayerTouchStart() {
    dispatchEvent(EditorShowState.Event.LAYER_TOUCH_START)
  }


  /**
   * Call this when a layer ends to be touched.
   */
  fun notifyLayerTouchEnd() {
    dispatchEvent(EditorShowState.Event.LAYER_TOUCH_END)
  }

  /**
   * Fits the crop region of the given transform settings to the visible stage without animation.
   *
   * @param transformSettings the transform state model to work with
   */
  fun onImageRotationChanged(transformSettings: TransformSettings?) {
    // Throws if transformSettings is null. The obtained crop rect is recycled after the fit.
    val cropRect = transformSettings!!.obtainCropRect()
    fitImageToStage(cropRect, getLayerDownScaleFactor(), false)
    cropRect.recycle()
  }

  /**
   * Returns the down scale factor of the current selected layer.
   */
  fun getLayerDownScaleFactor(): Float =
    getStateModel(LayerListSettings::class.java)
      .selected?.scaleDownFactor ?: 1f

  /**
   * Directly update the transformation attributes.
   *
   * @param scale The scale
   * @param sourcePoint The source position
   * @param destinationPoint The destination position
   */
  fun setTransformation(scale: Float, sourcePoint: FloatArray?, destinationPoint: FloatArray?) {
    // Stops a running animation so its later frames or its end handler do not overwrite this
    // direct change.
    transformationAnimation?.cancel()
    this.scale = scale
    // Only the scale is stored while no canvas transformation exists yet; one is created on first
    // use by the obtain methods.
    canvasTransformation?.setTo(scale, 0f, false, sourcePoint, destinationPoint)
    dispatchEvent(EditorShowState.Event.TRANSFORMATION)
  }

  fun fitImageToStage(animated: Boolean) {
    // Throws if the resolved TransformSettings is null.
    val cropRect = transformSettings!!.getCropRect(MultiRect.obtain())
    fitImageToStage(cropRect, getLayerDownScaleFactor(), animated)
    cropRect.recycle()
  }

  /**
   * Fit the image crop region to the screen and animates this fit if needed.
   *
   * @param cropRect  The crop rect to fit
   * @param downScale The down scale factor of the selected layer.
   * @param animated  true if you want to make a animation
   */
  fun fitImageToStage(cropRect: MultiRect, downScale: Float, animated: Boolean) {
    val scaledCropWidth = cropRect.width() * downScale
    val scaledCropHeight = cropRect.height() * downScale

    // This local shadows the field of the same name and holds the shared rect from
    // getVisibleStage.
    val visibleStage = getVisibleStage()

    val scaleX = visibleStage.width() / scaledCropWidth
    val scaleY = visibleStage.height() / scaledCropHeight

    // The floor keeps the scale positive when the visible stage has no width or height. Example: a
    // 1080x1400 stage and a 4000x3000 crop at downScale 1 give scaleX 0.27 and scaleY about 0.47,
    // so 0.27 is used and the whole crop fits.
    val scale = max(min(scaleX, scaleY), 0.0001f)

    // These shared arrays are reused on every fit to avoid allocating.
    onImageCenterPos[0] = cropRect.centerX()
    onImageCenterPos[1] = cropRect.centerY()

    onScreenCenterPos[0] = visibleStage.centerX().toFloat()
    onScreenCenterPos[1] = visibleStage.centerY().toFloat()
    if (animated) {
      // The animation starts after a 200 ms delay and runs for 500 ms.
      animateTransformation(200, 500, scale, onImageCenterPos, onScreenCenterPos)
    } else {
      setTransformation(scale, onImageCenterPos, onScreenCenterPos)
    }
  }

  /**
   * Returns the current active [CanvasMode] flags.
   */
  fun getCanvasMode(): Int = canvasMode

  /**
   * Has the current active [CanvasMode] flags.
   *
   * @param canvasMode the [CanvasMode] to check
   */
  fun hasCanvasMode(@CanvasMode.Value canvasMode: Int): Boolean =
    this.canvasMode and canvasMode == canvasMode

  /**
   * Sets the [CanvasMode] flags and invalidate the current canvas mode.
   *
   * @param canvasMode The new [CanvasMode] flags.
   */
  fun setCanvasMode(@CanvasMode.Value canvasMode: Int) {
    this.canvasMode = canvasMode
    dispatchEvent(EditorShowState.Event.CANVAS_MODE)
  }

  /**
   * Sets the [CanvasMode] flags and invalidate the current canvas mode.
   *
   * @param canvasMode array of [CanvasMode] flags.
   */
  fun setCanvasMode(@CanvasMode.Value vararg canvasMode: Int) {
    var canvasModeFlags = 0
    // Flags are combined by bitwise OR; an empty argument list sets mode 0.
    for (cM in canvasMode) {
      canvasModeFlags = canvasModeFlags or cM
    }
    setCanvasMode(canvasModeFlags)
  }

  fun getCropRegion(dest: MultiRect?): MultiRect {
    val stateModel = getStateModel(TransformSettings::class.java)
    return stateModel.getCropRect(dest!!)
  }

  fun getVisibleImageRegion(transformation: Transformation?, dest: MultiRect?): MultiRect {
    val stateModel = getStateModel(TransformSettings::class.java)
    return stateModel.getFitRect(dest!!, transformation!!)
  }

  fun obtainVisibleImageRegion(): MultiRect {
    val worldTransformation = obtainWorldTransformation()
    try {
      val stateModel = getStateModel(TransformSettings::class.java)
      return stateModel.getFitRect(MultiRect.obtain(), worldTransformation)
    } finally {
      worldTransformation.recycle()
    }
  }

  fun getRotation(): Float = transformSettings!!.rotation

  /**
   * Returns the image transformation combined with the canvas transformation.
   * The canvas transformation is created and fitted on first use.
   */
  fun obtainWorldTransformation(): Transformation {
    // The field must be assigned before the fit, because the fit writes into the canvas
    // transformation through setTransformation.
    if (canvasTransformation == null) {
      canvasTransformation = Transformation.permanent()
      onImageRotationChanged(transformSettings)
    }
    val transformation = transformSettings!!.obtainImageTransformation()
    // The image transformation is applied first, then the canvas transformation.
    transformation.postConcat(canvasTransformation)
    return transformation
  }

  fun obtainCanvasTransformation(): Transformation {
    if (canvasTransformation == null) {
      canvasTransformation = Transformation.permanent()
      onImageRotationChanged(transformSettings)
    }
    return Transformation.obtain(canvasTransformation)
  }

  private fun setCanvasTransformation(canvasTransformation: Transformation) {
    this.canvasTransformation = canvasTransformation
    dispatchEvent(EditorShowState.Event.TRANSFORMATION)
  }

  /**
   * Registers an overlay drawer, moving it to the end of the list if it is already registered.
   */
  fun enableUiDrawback(uiOverlayDrawer: UIOverlayDrawer) {
    // Removing first keeps each drawer in the list only once and moves a re-enabled drawer to the
    // end.
    uiOverlayDrawers.remove(uiOverlayDrawer)
    uiOverlayDrawers.add(uiOverlayDrawer)
  }

  fun disableUiDrawback(uiOverlayDrawer: UIOverlayDrawer) {
    uiOverlayDrawers.remove(uiOverlayDrawer)
  }

  /**
   * Returns the current stage height.
   */
  val stageHeight: Int get() {
    return realStageRect.height()
  }

  /**
   * This will be called if the preview got the image.
   * By calling the preview will be notified that the image can be displayed.
   */
  fun callReady() {
    isReady = true
    dispatchEvent(EditorShowState.Event.IS_READY)
  }

  /**
   * An image can have transparent areas. This will be true if they are possibly visible.
   */
  fun imageHasTransparencySupport(): Boolean {
    return imageHasTransparency
  }


  /**
   * Call this function to redraw all UI elements.
   */
  fun triggerUiOverlayRedraw() {
    dispatchEvent(EditorShowState.Event.UI_OVERLAY_INVALID)
  }

  /**
   * Returns true if the preview finished that it can be shown.
   */
  fun isPreviewReady(): Boolean {
    // Needs both callReady and at least one finished GL render.
    return isReady && isPreviewReady
  }

  /**
   * Returns the current stage width.
   */
  val stageWidth: Int get() {
    return realStageRect.width()
  }

  /**
   * Updates the image rect from the loaded source and fits the crop region to the stage on the main thread.
   * Does nothing while the source size or the stage size is still empty.
   */
  fun invalidateImageRect(loadState: LoadState) {
    // Returning early here also keeps the later fit from dividing by an empty stage.
    if (loadState.sourceSize.isZero || realStageRect.width() <= 0 || realStageRect.height() <= 0) {
      return
    }

    val imageSource = loadState.imageSource
    // Only PNG sources are flagged as possibly transparent; a missing image source counts as
    // opaque.
    imageHasTransparency = imageSource?.imageFormat == ImageFileFormat.PNG

    imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
    imageRectF.set(imageRect)
    dispatchEvent(EditorShowState.Event.IMAGE_RECT)

    // The image rect event is dispatched on the calling thread, while the fit always runs on the
    // main thread.
    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
      override fun run() {
        val cropRect = getCropRegion(MultiRect.obtain())
        fitImageToStage(cropRect, false)
        cropRect.recycle()
      }
    })
  }

  /**
   * Fits the current crop region to the stage on the main thread.
   */
  fun invalidateCrop() {
    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
      override fun run() {
        val cropRect = getCropRegion(MultiRect.obtain())
        fitImageToStage(cropRect, false)
        cropRect.recycle()
      }
    })
  }

  fun fitImageToStage(cropRect: MultiRect, animated: Boolean) {
    fitImageToStage(cropRect, getLayerDownScaleFactor(), animated)
  }

  fun getRoxOperationClasses(): Array<Class<out RoxOperation>> {
    return ResourceUtils.recursiveClassArrayLoad(R.array.imgly_operator_stack, RoxOperation::class.java)
  }

  /**
   * Animates the [Transformation] and updates the transformation attributes.
   *
   * @param delay          The animation delay
   * @param time           The animation duration
   * @param scale          The value to animate to
   * @param sourcePos      The value of the source positions
   * @param destinationPos The value of the destination positions
   */
  fun animateTransformation(
    delay: Int,
    time: Int,
    scale: Float,
    sourcePos: FloatArray,
    destinationPos: FloatArray
  ) {
    // Cancelling reaches onAnimationCancel, which marks the listener cancelled so a stale target
    // is not applied. The flag is then cleared again for the new run.
    transformationAnimation?.cancel()
    val startTransform = Transformation.obtain(canvasTransformation)
    val destinationTransform = Transformation.obtain()
    destinationTransform.setTo(scale, 0f, false, sourcePos, destinationPos)
    // The animator is built once and reused, so the update and end listeners are attached only one
    // time; later calls just swap the start and end values.
    if (transformationAnimation == null) {
      transformationAnimation = ObjectAnimator.ofObject(
        Transformation.EVALUATOR,
        startTransform,
        destinationTransform
      )
      transformationAnimation?.addUpdateListener { animation -> setCanvasTransformation(animation.animatedValue as Transformation) }
      transformationAnimation?.addListener(animationListener)
    } else {
      transformationAnimation?.setObjectValues(startTransform, destinationTransform)
    }

    animationListener.isCanceled = false
    animationListener.scale = scale
    // The targets are copied because callers pass the reused onImageCenterPos and
    // onScreenCenterPos arrays, which the next fit overwrites before this animation ends.
    sourcePos.copyInto(animationListener.sourcePos)
    destinationPos.copyInto(animationListener.destinationPos)

    transformationAnimation?.apply {
      startDelay = delay.toLong()
      duration = time.toLong()
      start()
    }
  }

  override fun describeContents(): Int = 0

  private val onImageCenterPos = FloatArray(2)
  private val onScreenCenterPos = FloatArray(2)

  private val animationListener = TransformationAnimatorListener()

  private inner class TransformationAnimatorListener : Animator.AnimatorListener {
    var isCanceled = false
    var scale = 0f
    var sourcePos = floatArrayOf(0f, 0f)
    var destinationPos = floatArrayOf(0f, 0f)

    override fun onAnimationStart(animation: Animator) {
      isCanceled = false
    }

    // Applies the exact target once the animation finishes, so the canvas settles on the requested
    // values rather than the last evaluated frame.
    override fun onAnimationEnd(animation: Animator) {
      if (!isCanceled) {
        setTransformation(scale, sourcePos, destinationPos)
      }
    }

    override fun onAnimationCancel(animation: Animator) {
      isCanceled = true
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
  }

  object Event {
    private const val CLASS = "EditorShowState"

    /**
     * Triggered when the canvas transformation changes, also on every animation step.
     *
     *
     * For e.g.: Use the [Transformation] to set up a camera matrix for drawing.
     */
    const val TRANSFORMATION = "$CLASS.TRANSFORMATION"

    /**
     * The visibility of the views.
     * The views must redraw itself.
     */
    const val CANVAS_MODE = "$CLASS.CANVAS_MODE"

    const val EDIT_MODE = "$CLASS.EDIT_MODE"

    /**
     * When a layer got double tapped
     */
    const val LAYER_DOUBLE_TAPPED = "$CLASS.LAYER_DOUBLE_TAPPED"

    /**
     * When a layer got touched.
     */
    const val LAYER_TOUCH_START = "$CLASS.LAYER_TOUCH_START"


    /**
     * When a layer ends to touch.
     */
    const val LAYER_TOUCH_END = "$CLASS.LAYER_TOUCH_END"

    /**
     * Triggered when ever the preview stage changed.
     */
    const val CHANGE_SIZE = "$CLASS.CHANGE_SIZE"

    /**
     * Triggered when ever a layer cancel its last event.
     */
    const val CANCELED_LAYER_EVENT = "$CLASS.CANCELED_LAYER_EVENT"
    const val IMAGE_RECT = "$CLASS.IMAGE_RECT"

    /**
     * The preview needs to be redrawn.
     */
    const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"

    /**
     * Will be performed if after [GlGround] display the GLScene.
     */
    const val PREVIEW_RENDERED = "$CLASS.PREVIEW_RENDERED"

    /**
     * Performed on the first preview render and when [callReady] is called.
     */
    const val PREVIEW_IS_READY = "$CLASS.IS_READY"
    /**
     * Same event string as PREVIEW_IS_READY, so listeners on either name receive it.
     */
    const val IS_READY = PREVIEW_IS_READY
    const val UI_OVERLAY_INVALID = "$CLASS.UI_OVERLAY_INVALID"
    const val RESUME = "$CLASS.RESUME"
    const val PAUSE = "$CLASS.PAUSE"
    const val SHUTDOWN = "$CLASS.SHUTDOWN"

    /**
     * Triggered when [stageBottomCut] changes.
     */
    const val STAGE_OVERLAP = "$CLASS.STAGE_OVERLAP"
  }

  companion object {
    /**
     * Defines the default value for the canvas view visibility flags.
     */
    @CanvasMode.Value
    @JvmField
    var DEFAULT_CANVAS_MODE = 15
  }
}
