/*
 * Draws an image sticker as an OpenGL layer and lets the user move, scale and rotate it by touch.
 * The sticker's relative position, size and rotation live in ImageStickerLayerSettings, and
 * TransformedVector converts them into image or screen coordinates for the bounding box, hit
 * testing, snapping and the GL draw. LoadPictureCacheTask rasterizes the sticker into a
 * GlCanvasTexture sized to the sprite's on-screen pixel area, and the cache is reloaded only when
 * that area changes enough. onDrawLayer flags the frame incomplete until the first texture has
 * been drawn. Pooled objects obtained here are recycled by the caller or through a RecyclerMark.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.AsyncTextureInterface
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.BoundingBoxUIElement
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ThreadUtils.MainThreadRunnable
import ly.img.android.pesdk.utils.ThreadUtils.ReplaceThreadRunnable
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector

open class StickerGlLayer(stateHandler: StateHandler, protected val settings: ImageStickerLayerSettings) :
    GlLayer(stateHandler), EventListenerInterface {

  /**
   * The identity hash makes the task ID differ for each layer instance, so the cache tasks of two
   * stickers get distinct IDs.
   */
  protected open val renderTaskID = "StickerRenderer" + System.identityHashCode(this)

  /**
   * invoke() dispatches it under renderTaskID, while run() executes it directly on the calling
   * thread for synchronous loads.
   */
  protected open val loadPictureCacheTask: ReplaceThreadRunnable = LoadPictureCacheTask()

  /**
   * The companion values are read once, when the layer is constructed.
   */
  protected open val snappingHelper = SnappingHelper(
    SNAP_RANGE_IN_DP, SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT,
    SNAP_PADDING_BOTTOM, SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER, SORTED_ROTATION_SNAP_POINTS
  )

  /**
   * Pixel size of the sticker source, set by setSourceSize from the render task; it gives the
   * sprite rectangle its aspect.
   */
  open protected var spriteHeight: Int = 0
  open protected var spriteWidth: Int = 0

  protected lateinit var glProgramSticker: GlProgramStickerDraw
  protected lateinit var glLayerRect: GlLayerRect
  protected lateinit var glTexture: GlTexture
  /**
   * Becomes true only after generateTexture has drawn a bitmap into the texture. glSetup and
   * onRebound reset it, and a failed async texture update also clears it.
   */
  protected var isInitialTextureRendered: Boolean = false
  /**
   * Set while a cache load is pending. It blocks further async loads and makes refresh defer
   * itself through wantRefresh.
   */
  protected var isCacheLoading: Boolean = false

  /**
   * When a gesture starts on an edge handle, scaling and rotation pivot on the sticker center
   * stored in fixedCenterPointX/Y. startPos holds the gesture-start pose in snap coordinates, and
   * formatPos is rebuilt from it on each move.
   */
  protected var startMotionWithFixedCenterPoint: Boolean = false
  protected var fixedCenterPointX: Float = 0f
  protected var fixedCenterPointY: Float = 0f
  protected var startPos = TransformedVector()
  protected var formatPos = TransformedVector()

  /**
   * -1 means no cache, so the next load cannot be skipped by the size threshold.
   * loadCachePixelSize is the value the task reads, and maxCachePixelSize caps raster sources at
   * their full pixel count.
   */
  protected var cachePixelSize = -1L
  protected var loadCachePixelSize = -1L
  protected var maxCachePixelSize = Long.MAX_VALUE

  protected val imageRect = Rect()
  @Volatile
  protected var wantRefresh: Boolean = false
  /**
   * Posted after every texture load: it applies the default placement, then runs a refresh that
   * was deferred while loading.
   */
  protected val setImageDimensionTask = object : MainThreadRunnable() {
    override fun run() {
      setImageDimensions()
      if (wantRefresh) {
        wantRefresh = false
        refresh()
      }
    }
  }

  /**
   * Run from preview draws. It resizes the cache for the UI transformation and keeps re-posting
   * itself with a render until the first texture exists.
   */
  protected val invalidateCache = object : MainThreadRunnable() {
    override fun run() {
      loadBitmapCache()
      if (!isInitialTextureRendered) {
        ThreadUtils.postToMainThread(this)
        render()
      }
    }
  }

  protected val boundingBoxUIElement = BoundingBoxUIElement()
  protected var uiPaint = Paint()

  /**
   * Clears cache state so the next load is not skipped as unchanged after the layer is rebound.
   */
  override fun onRebound() {
    super.onRebound()
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1L
    render()
  }

  init {
    willDrawUi = true
    uiPaint.alpha = 255
    uiPaint.isFilterBitmap = true
    uiPaint.isAntiAlias = true

    // This returns early unless the image rect is non-empty and a texture exists, so real
    // placement usually happens later via setImageDimensionTask.
    object : MainThreadRunnable() {
      override fun run() {
        // Call once as init
        setImageDimensions()
      }
    }.invoke()
    render()

  }


  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  /**
   * Both guards are needed because placement depends on the image size and is only valid once the
   * texture is ready.
   */
  protected fun setImageDimensions() {
    if (imageRect.width() == 0 || !isInitialTextureRendered) {
      return
    }

    // Default placement centers the sticker in the visible region with rotation 0 and a radius of
    // 75% of its shorter side. For a 1000x600 region, the radius is 450.
    if (!settings.hasInitialPosition()) {
      obtainSpriteVector(imageToScreenUITransformation).also { pos ->

        showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtain()).also { visibleArea ->

          pos.setDestination(visibleArea.centerX(), visibleArea.centerY(), min(visibleArea.width(), visibleArea.height()) * .75f, 0f)
          settings.setPosition(pos.relativeSourcePositionX, pos.relativeSourcePositionY, pos.sourceRotation, pos.relativeSourceRadiusShortSide)

        }.recycle()
      }.recycle()

      val transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
      if (transformSettings.isHorizontalFlipped) {
        settings.flipVertical()
      }

    }
    render()
  }


  /**
   * The aspect is computed in Double, so h = 0 gives Infinity, or NaN when w is also 0. For a
   * 400x200 source the aspect is 2.0.
   */
  protected fun setSourceSize(w: Int, h: Int) {
    spriteWidth = w
    spriteHeight = h
    settings.serializeAspect = w.toDouble() / h
    render()
  }

  /**
   * Syncs the bounding box with the current settings in screen coordinates. Its size is the
   * unrotated sprite rect, and the rotation is set separately.
   */
  protected fun updateUIElements() {

    TransformedVector.obtain().also { vector ->
      vector.updateTransformation(
        imageToScreenUITransformation,
        imageRect.width(), imageRect.height()
      )
      vector.setRelativeSource(
        settings.stickerX,
        settings.stickerY,
        settings.stickerSize,
        settings.stickerRotation
      )
      boundingBoxUIElement.worldTransformation = imageToScreenUITransformation
      boundingBoxUIElement.setPos(vector.sourcePositionX, vector.sourcePositionY)
      boundingBoxUIElement.rotation = vector.sourceRotation
      obtainSpriteDestinationRect(imageToScreenUITransformation).also { size ->
        boundingBoxUIElement.setSize(size.width(), size.height())
      }.recycle()
    }.recycle()
  }


  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)
    // Guides and the bounding box are drawn only while the sticker is being edited.
    if (settings.isInEditMode) {
      val mark = RecyclerMark.obtain()

      // Chain each object into the mark, so mark.recycle() releases all of them
      val screenBounds = obtainSpriteScreenBounds(false).also { mark.last.alsoRecyclable = it; mark.last = it }
      val vector = obtainSpriteVector(imageToScreenUITransformation).also { mark.last.alsoRecyclable = it; mark.last = it }
      val drawRotationBounds = obtainSpriteScreenBounds(true).also { mark.last.alsoRecyclable = it; mark.last = it }

      snappingHelper.drawSnappingGuides(
        canvas,
        vector,
        screenBounds,
        drawRotationBounds,
        showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtainIn(mark))
      )

      // This releases the bounds, the vector and the visible region chained into the mark.
      mark.recycle()

      updateUIElements()
      boundingBoxUIElement.draw(canvas)
    }
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    // Registers for the settings events handled in onStateChangeEvent; onDetachedFromUI removes
    // the callback.
    settings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * Gesture model: a checkpoint snapshots the pose into startPos in snap coordinates. Each move
   * applies the transform difference to a copy of startPos, maps it back from snap space, clamps
   * the center into the visible region and writes it to settings.
   */
  override fun onMotionEvent(event: TransformedMotionEvent) {

    val mark = RecyclerMark.obtain()


    if (settings.isInEditMode) {

      updateUIElements()
      startPos.updateTransformation(
        imageToScreenUITransformation,
        imageRect.width(), imageRect.height()
      )
      formatPos.updateTransformation(
        imageToScreenUITransformation,
        imageRect.width(), imageRect.height()
      )

      val screenBounds = obtainSpriteScreenBounds().also { mark.last.alsoRecyclable = it; mark.last = it }

      val visibleArea =
        showState.getVisibleImageRegion(
          imageToScreenUITransformation,
          MultiRect.obtainIn(mark)
        )

      // Checkpoint events start a new gesture segment, so the start pose and the snapping state
      // are captured again.
      if (event.isCheckpoint) {
        startPos.setRelativeSource(
          settings.stickerX,
          settings.stickerY,
          settings.stickerSize,
          settings.stickerRotation
        )

        val firstFingerPosition = event.screenEvent.getPosition(0)

        // Touching an edge handle makes the gesture scale and rotate around the sticker center
        // instead of the fingers.
        startMotionWithFixedCenterPoint = boundingBoxUIElement.getTouchedElement(firstFingerPosition) is EdgeUIElement

        if (startMotionWithFixedCenterPoint) {

          fixedCenterPointX = startPos.destinationPositionX
          fixedCenterPointY = startPos.destinationPositionY


          event.screenEvent.setFixedCenterPoint(
            fixedCenterPointX,
            fixedCenterPointY
          )
        }

        val diff = event.screenEvent.obtainTransformDifference().also { mark.last.alsoRecyclable = it; mark.last = it }
        val pointDistance = diff.distance

        // The start pose is converted into the snap system so that the reverse mapping on moves
        // can hold the sticker at guides. Rotation snapping also uses the finger distance.
        startPos.setDestination(
          snappingHelper.mapXToSnapSystem(startPos.destinationPositionX, visibleArea, screenBounds),
          snappingHelper.mapYToSnapSystem(startPos.destinationPositionY, visibleArea, screenBounds),
          rotation = snappingHelper.mapRotationToSnapSystem(startPos.destinationRotation, pointDistance))
        snappingHelper.reset()
      } else if (event.isRelease) {
        snappingHelper.reset()
      } else {

        // The fixed center is applied to every move event, because each event's screenEvent
        // computes its own transform difference.
        if (startMotionWithFixedCenterPoint) {
          event.screenEvent.setFixedCenterPoint(
            fixedCenterPointX,
            fixedCenterPointY
          )
        }

        // formatPos restarts from startPos on every move, so the diff is applied to the
        // gesture-start pose and not accumulated.
        formatPos.setDestination(
          startPos.destinationPositionX,
          startPos.destinationPositionY,
          startPos.destinationRadius,
          startPos.destinationRotation
        )

        val diff = event.screenEvent.obtainTransformDifference().also { mark.last.alsoRecyclable = it; mark.last = it }

        formatPos.setDestinationPositionOffset(diff.xDiff, diff.yDiff)
        formatPos.destinationRotation =
          formatPos.destinationRotation + diff.angleDiff
        formatPos.destinationRadius =
          formatPos.destinationRadius * diff.scale

        // The last argument is true for multi-finger gestures or edge-handle gestures. A
        // one-finger drag passes false.
        formatPos.destinationRotation =
          snappingHelper.mapRotationFromSnapSystem(
            formatPos.destinationRotation,
            diff.distance,
            !(event.pointerCount <= 1 && !startMotionWithFixedCenterPoint))

        formatPos.setDestinationPosition(
          snappingHelper.mapXFromSnapSystem(formatPos.destinationPositionX, visibleArea, screenBounds),
          snappingHelper.mapYFromSnapSystem(formatPos.destinationPositionY, visibleArea, screenBounds)
        )

        // Only the center is clamped, so the sticker can still overhang the visible region.
        formatPos.setDestinationPosition(
          MathUtils.clamp(formatPos.destinationPositionX, visibleArea.getLeft(), visibleArea.getRight()),
          MathUtils.clamp(formatPos.destinationPositionY, visibleArea.getTop(), visibleArea.getBottom())
        )

        settings.setPosition(formatPos.relativeSourcePositionX, formatPos.relativeSourcePositionY, formatPos.sourceRotation, formatPos.relativeSourceRadiusShortSide)
        // When snapping shifted the position, the same offset is added to startPos so later moves
        // continue from the snapped pose.
        if (snappingHelper.hasOffset()) {
          startPos.setDestinationPositionOffset(snappingHelper.appliedOffsetX, snappingHelper.appliedOffsetY)
        }
      }
    }

    mark.recycle()
    render()
  }

  /**
   * A click counts only inside the sprite rect enlarged by a touch margin.
   */
  override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
    return isInBitmap(event)
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  /**
   * The touch point is mapped through the inverse sprite matrix into sprite-local space. There the
   * destination rect is centered at the origin and enlarged by 10 * uiDensity on each side.
   */
  protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
    val matrix = obtainSpriteMatrix()
    val inverted = matrix.obtainInverted()

    val values = event.getPosition(0)
    inverted.mapPoints(values)

    inverted.recycle()
    matrix.recycle()

    val rect = obtainSpriteDestinationRect(imageToScreenUITransformation).also { rect ->
      rect.addMargin(uiDensity * 10)
    }
    val isInside = rect.contains(values[0], values[1])
    rect.recycle()
    return isInside
  }

  /**
   * The 1x1 canvas texture is only a placeholder that generateTexture resizes. refresh(true) loads
   * synchronously on this thread and returns false when the image rect is still empty.
   */
  override fun glSetup(): Boolean {
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1L
    glLayerRect = GlLayerRect()
    glTexture = GlCanvasTexture(1, 1).apply {
      setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }

    glProgramSticker = GlProgramStickerDraw()
    glProgramSticker.setUseDynamicInput(true)

    return refresh(true)
  }

  @Throws(InterruptedException::class)
  override fun onDrawLayer(requested: Requested) {
    // Nothing is drawn until the first texture exists, and the frame is marked incomplete so it is
    // requested again.
    if (!isInitialTextureRendered) {
      flagAsIncomplete()
      return
    }


    val transformation = requested.transformation
    val region = requested.region


    // The matrix maps sprite-local space into the requested output space.
    val matrix = obtainSpriteMatrix().also {
      it.postConcat(transformation)
    }

    obtainSpriteDestinationRect(transformation).also { spriteBoundsOnTexture ->
      glLayerRect.setShape(spriteBoundsOnTexture, matrix, region)
      showState.getVisibleImageRegion(requested.transformation, MultiRect.obtain()).also { cropSectionOnTexture ->

        glLayerRect.setBackgroundTexture(spriteBoundsOnTexture, matrix, cropSectionOnTexture)

        matrix.recycle()

        // These normalize the visible crop against the render region. For a 1000-wide region at
        // left 0 and a 500-wide crop centered at 500, the offset is 0.5 and the scale is 0.5.
        val rangeOffsetX = (cropSectionOnTexture.centerX() - region.left) / region.width()
        val rangeOffsetY = (cropSectionOnTexture.centerY() - region.top) / region.height()
        val rangeScaleX = cropSectionOnTexture.width() / region.width()
        val rangeScaleY = cropSectionOnTexture.height() / region.height()
        val lineAspect = region.aspect.toFloat()

        spriteBoundsOnTexture.recycle()
        cropSectionOnTexture.recycle()

        // Final renders size the cache to the sprite's area in the output transformation. A
        // 300x200 sprite requests 60000 pixels.
        if (!requested.isPreviewMode) {
          obtainSpriteDestinationRect(transformation).also { spriteSizeOnTexture ->
            val spriteSize = spriteSizeOnTexture.width() * spriteSizeOnTexture.height()

            loadBitmapCache(spriteSize.roundToLong())
          }.recycle()
        }

        // Update async textures before drawing
        if (glTexture is AsyncTextureInterface && !(glTexture as AsyncTextureInterface).updateTexture()) {
          // The async texture could not be updated, so the frame is incomplete and drawing waits
          // for a fresh texture.
          flagAsIncomplete()
          isInitialTextureRendered = false
        } else {
          glProgramSticker.setProgramConfig(glTexture.isExternalTexture)

          glLayerRect.enable(glProgramSticker)
          glProgramSticker.setUniformImage(glTexture)
          glProgramSticker.setAndroidColorMatrix(settings.getColorMatrix())
          glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)
          glProgramSticker.setUniformOutsideLineAspect(lineAspect)
          glProgramSticker.setUniformOutsideRangeRect(rangeOffsetX, rangeOffsetY, rangeScaleX, rangeScaleY)

          glLayerRect.draw()
          glLayerRect.disable()
        }

        // Preview draws resize the cache for the UI transformation instead.
        if (requested.isPreviewMode) {
          invalidateCache()
        }
      }
    }
  }


  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
  }

  /**
   * Sizes the cache from the sprite area on screen. It returns true whenever the image rect is
   * non-empty, even if the load is then skipped, and otherwise clears isCacheLoading.
   */
  protected open fun loadBitmapCache(sync: Boolean = false): Boolean {

    if (imageRect.width() > 0 && imageRect.height() > 0) {

      obtainSpriteDestinationRect(imageToScreenUITransformation).also { spriteSizeOnRenderTexture ->
        val spriteSize = spriteSizeOnRenderTexture.width() * spriteSizeOnRenderTexture.height()

        loadBitmapCache(spriteSize.roundToLong(), sync)
      }.recycle()

      return true
    } else {
      isCacheLoading = false
    }
    return false
  }


  /**
   * Does nothing before glSetup, and does nothing while a load is pending unless sync is set.
   */
  protected open fun loadBitmapCache(pixelSize: Long, sync: Boolean = false) {
    if (!::glTexture.isInitialized) {
      return
    }
    if (isCacheLoading && !sync) {
      return
    }

    // Small requests are raised to CACHE_THRESHOLD; for example, 5000 becomes 16384.
    val cachePixelSize = MathUtils.clamp(pixelSize, CACHE_THRESHOLD, maxCachePixelSize)

    val texture = glTexture


    // Minimum size change that justifies reloading the cache
    val defaultCacheThreshold =
      ((texture.textureWidth + 2L) * (texture.textureHeight + 2L)
        - texture.textureWidth * texture.textureHeight).butMin(CACHE_THRESHOLD)

    // For a 300x200 texture the border growth is 302*202 - 60000 = 1004, which is raised to 16384.
    // A reload then needs the area to change by at least 16384 pixels.
    if (isInitialTextureRendered && this.cachePixelSize >= 0
      && abs(cachePixelSize - this.cachePixelSize) < defaultCacheThreshold) {
      // do not reload not needed cache
      return
    }

    // The loading flag and the requested size are set before dispatch, because the task reads
    // loadCachePixelSize.
    isCacheLoading = true
    this.loadCachePixelSize = cachePixelSize
    this.cachePixelSize = cachePixelSize

    if (sync) {
      loadPictureCacheTask.run()
    } else {
      loadPictureCacheTask()
    }
  }

  /**
   * Position, mode and filter changes only redraw; CONFIG changes the source and so reloads the
   * texture.
   */
  override fun onStateChangeEvent(event: String) {
    when (event) {
      "ImageStickerLayerSettings.EDIT_MODE",
      "ImageStickerLayerSettings.POSITION",
      "ImageStickerLayerSettings.PLACEMENT_INVALID" -> render()
      "ImageStickerLayerSettings.CONFIG" -> refresh()
      "ImageStickerLayerSettings.COLOR_FILTER" -> render()
      "ImageStickerLayerSettings.STATE_REVERTED" -> {
        refresh()
        render()
      }
    }
  }

  /**
   * While a load is pending, the refresh is deferred: setImageDimensionTask runs it after the
   * load. Resetting cachePixelSize bypasses the size threshold so the texture is really reloaded.
   */
  protected open fun refresh(sync: Boolean = false): Boolean {
    if (isCacheLoading && !sync) {
      wantRefresh = true
      return false
    }
    cachePixelSize = -1L
    isCacheLoading = false
    return loadBitmapCache(sync)
  }


  /**
   * With a null transformation this works in source coordinates. The order is translate to the
   * center, optional mirror about the center, then rotate about it. The caller recycles the
   * result.
   */
  protected fun obtainSpriteMatrix(): Transformation {
    return obtainSpriteVector(null).let { vector ->
      return@let Transformation.obtain().also {
        it.postTranslate(vector.sourcePositionX, vector.sourcePositionY)
        if (settings.isHorizontalFlipped) {
          it.postScale(-1f, 1f,
            vector.sourcePositionX,
            vector.sourcePositionY)
        }
        it.postRotate(vector.sourceRotation,
          vector.sourcePositionX,
          vector.sourcePositionY)
      }.also { vector.recycle() }
    }
  }

  protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
    return TransformedVector.obtain().also { vector ->
      vector.updateTransformation(transformation, imageRect.width(), imageRect.height())
      vector.setRelativeSource(settings.stickerX, settings.stickerY, settings.stickerSize, settings.stickerRotation)
    }
  }

  /**
   * Returns the sprite rect with the source radius centered at the origin, unrotated. The caller
   * recycles it.
   */
  protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
    return obtainSpriteVector(transformation).let { spriteVector ->
      return@let MultiRect.generateCenteredRect(spriteWidth, spriteHeight, spriteVector.sourceRadius, spriteVector.sourceRadius).also { rect ->
        rect.offset(-rect.centerX(), -rect.centerY())
      }.also { spriteVector.recycle() }
    }
  }

  /**
   * The screen rect is built at the origin and then moved through translate, optional mirror and
   * optional rotation around the sticker center.
   */
  protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
    return obtainSpriteVector(imageToScreenUITransformation).let { spriteVector ->
      return@let MultiRect.generateCenteredRect(spriteWidth, spriteHeight, spriteVector.destinationRadius, spriteVector.destinationRadius).also { rect ->
        rect.offset(-rect.centerX(), -rect.centerY())
        Transformation.obtain().also { matrix ->
          matrix.postTranslate(spriteVector.destinationPositionX, spriteVector.destinationPositionY)
          if (settings.isHorizontalFlipped) {
            matrix.postScale(-1f, 1f,
              spriteVector.destinationPositionX,
              spriteVector.destinationPositionY)
          }
          if (withRotation) {
            matrix.postRotate(spriteVector.destinationRotation,
              spriteVector.destinationPositionX,
              spriteVector.destinationPositionY)
          }
        }.also { matrix ->
          matrix.mapRect(rect)
        }.also { matrix ->
          matrix.recycle()
        }
      }.also { spriteVector.recycle() }
    }
  }


  /**
   * Rasterizes the current sticker config into glTexture. It runs on the renderTaskID thread or
   * directly when loading synchronously.
   */
  protected inner class LoadPictureCacheTask : ReplaceThreadRunnable(renderTaskID) {
    private var imageConfig: ImageStickerAsset? = null
    private val paint = Paint()
    private val lock = ReentrantLock()

    init {
      paint.isAntiAlias = false
      paint.isFilterBitmap = true
    }

    @Synchronized
    override fun run() {
      lock.withLock {
        // The config is read at run time, so a config change before the task runs is already
        // included.
        imageConfig = settings.stickerConfig
        generateTexture()
        onPostExecute()
      }
    }

    /**
     * This runs even when generateTexture failed, so the loading flag is always cleared.
     */
    internal fun onPostExecute() {
      isCacheLoading = false
      ThreadUtils.postToMainThread(setImageDimensionTask)
      render()
    }

    @Synchronized
    internal fun generateTexture() {

      // The hint is at least CACHE_THRESHOLD pixels.
      val imageSideHint: Long = loadCachePixelSize.butMin(CACHE_THRESHOLD)

      val imageConfig = imageConfig
      if(imageConfig != null) {
        imageConfig
          .stickerSource
          .let { source ->

            val fullSize: IntArray = source.size.let { size ->
              return@let intArrayOf(size.width, size.height)
            }

            setSourceSize(fullSize[0], fullSize[1])

            // Vector sources can be rasterized at any size, while raster sources are capped at
            // their own pixel count.
            maxCachePixelSize = if (source.isVector) {
              Long.MAX_VALUE
            } else {
              ceil((fullSize[0] * fullSize[1]).toDouble()).toLong()
            }

            val sourceAspect = fullSize[0].toDouble() / fullSize[1]
            // The target keeps the source aspect within the area hint. A hint of 40000 gives
            // 200x200 for aspect 1 and 400x100 for aspect 4. Each side is capped separately at
            // 2048, so a hint of 10^7 at aspect 1 gives 2048x2048.
            val targetWidth = sqrt(imageSideHint * sourceAspect).toInt().butMax(2048)
            val targetHeight = sqrt(imageSideHint / sourceAspect).toInt().butMax(2048)

            source.getBitmap(targetWidth, targetHeight, true)?.let { orgBitmap: Bitmap ->

              var isComplete = false


              // glSetup creates glTexture as a GlCanvasTexture.
              val glCanvasTexture = glTexture as GlCanvasTexture

              glCanvasTexture.setSize(targetWidth, targetHeight)

              glCanvasTexture.lockCanvas()?.let { canvas: Canvas ->
                try {
                  // The canvas is cleared first so no pixels of the previous cache remain around a
                  // smaller or transparent sticker.
                  canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                  isComplete = true

                  MultiRect.obtain(0, 0, targetWidth, targetHeight).also { scaleDestination ->
                    canvas.drawBitmap(orgBitmap, null, scaleDestination, paint)
                  }.recycle()

                  orgBitmap.recycle()

                } finally {
                  // The canvas is unlocked in finally, so an exception during drawing still
                  // releases the canvas.
                  glCanvasTexture.unlock()
                }
              }

              // A null canvas from lockCanvas leaves the texture unchanged, so the frame is marked
              // incomplete.
              if (!isComplete) {
                flagAsIncomplete()
              }
              isInitialTextureRendered = isComplete
              // Returning here skips the incomplete flag below.
              return
            }
          }


      }


      // Reached when there is no config or when getBitmap returned null.
      flagAsIncomplete()
    }

  }

  companion object {

    val OUTSIDE_COLOR_RGBA = floatArrayOf(0.09411765f, 0.09411765f, 0.09411765f, 1f)

    /**
     * The minimum cache area, 16384 pixels, which is also the smallest area change that triggers a
     * reload.
     */
    @JvmField
    var CACHE_THRESHOLD = 128L * 128L

    @JvmField
    var SNAP_RANGE_IN_DP = 10f

    /**
     * The snap settings are read when each layer is constructed, so changing them affects only
     * layers created afterward.
     */
    @JvmStatic
    var SNAP_PADDING_TOP = 0.05f
    @JvmStatic
    var SNAP_PADDING_LEFT = 0.05f
    @JvmStatic
    var SNAP_PADDING_RIGHT = 0.05f
    @JvmStatic
    var SNAP_PADDING_BOTTOM = 0.05f

    @JvmStatic
    var SNAP_TO_VERTICAL_CENTER = true
    @JvmStatic
    var SNAP_TO_HORIZONTAL_CENTER = true

    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

    /**
     * The default uses the 45-degree points; assigning another array affects only layers created
     * afterward.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
  }
}
