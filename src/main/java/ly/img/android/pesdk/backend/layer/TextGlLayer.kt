/*
 * Renders one text sticker as an OpenGL layer and lets the user move, scale, rotate and resize its
 * text box on screen. Text layout lives in textDrawer in its own units, where 1000 units equal the
 * sprite's height. The obtainSprite helpers turn the placement stored in settings into rects and
 * matrices in image or screen space. Content changes flow through refreshTexture, which lays the
 * text out again, and then loadBitmapCache, which picks a texture size and hands drawing to
 * loadPictureCacheTask; when that task ends, afterTextureUpdated renders and replays any refresh
 * deferred meanwhile. onDrawLayer shows the cached texture in the preview and draws the text
 * straight into a region-sized texture otherwise, while onMotionEvent writes gesture results back
 * into settings.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.recycleAfter
import ly.img.android.pesdk.backend.model.chunk.setRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.AdjustableBoundingBoxUIElement
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.orthogonalDistanceTo

/**
 * Listens to its TextLayerSettings while attached to the UI and reacts in onStateChangeEvent.
 * State shared between the main thread and the cache task lives in the volatile flags, the two
 * size arrays and loadPictureCacheTaskLook.
 */
class TextGlLayer(stateHandler: StateHandler, private val settings: TextLayerSettings) :
    GlLayer(stateHandler), EventListenerInterface {

  /**
   * Margin added around the text bounds in drawer units before scaling; with a line height of 100
   * the box gets a margin of 20.
   */
  private val textPadding: Float get() = textDrawer.lineHeight / 5
  private val config: TextStickerConfig get() = settings.stickerConfig

  /**
   * Resolved from the state handler on first use, not at construction.
   */
  private val transformationSettings by lazy { stateHandler.resolve<TransformSettings>(this) }
  private val loadState by lazy { stateHandler.resolve<LoadState>(this) }

  /**
   * Set when refreshTexture is called while a cache load runs; afterTextureUpdated clears it and
   * refreshes once, so several calls in that window collapse into one refresh.
   */
  @Volatile
  private var wantRefresh: Boolean = false

  /**
   * identityHashCode gives each layer instance its own task name, so the cache tasks of two text
   * layers do not share a name.
   */
  private val renderTaskID = "TextRenderer" + System.identityHashCode(this)

  /** This position is used by [onMotionEvent] to modify the state in [settings] */
  private var formatPos: TransformedVector = TransformedVector()
  /**
   * Placement captured when a gesture starts; each move is computed from it plus the whole gesture
   * difference, not from the previous move.
   */
  private var startPos: TransformedVector = TransformedVector()
  /**
   * Screen position of the width handle and the sticker width, both taken when a width drag
   * starts.
   */
  private var startAdjustWidth: TransformedVector = TransformedVector()

  /**
   * Cleared in the cache task's finally block on another thread, hence volatile; while it is true,
   * non-sync refreshTexture calls are deferred.
   */
  @Volatile
  internal var isCacheLoading: Boolean = false

  /**
   * Stays false until the cache task has drawn once; until then the preview in onDrawLayer draws
   * nothing. Reset when updateTexture fails.
   */
  internal var isInitialTextureRendered: Boolean = false

  /**
   * Source image size from LoadState, read once on first use.
   */
  private val imageSize by lazy { loadState.sourceSize }
  /**
   * Texture size in pixels chosen by loadBitmapCache and read by the cache task when it runs.
   */
  internal var neededCacheSize: IntArray = intArrayOf(0, 0)
  /**
   * Size of the last cache request; 0 in either entry means none yet and forces the next load.
   * refreshTexture, glSetup and onRebound reset it to 0.
   */
  private var lastRequestedCacheSize: IntArray = intArrayOf(0, 0)

  /** A bitmap drawer that draws the text. It draws the text in correct bounds */
  internal val textDrawer = TextInBoundsDrawer()

  /**
   * Paint for the background color rect drawn behind the text in drawText.
   */
  private val backgroundPaint = Paint()

  /**
   * On-screen handles of the text box; updateUIElements places it and onMotionEvent asks it which
   * handle was touched.
   */
  private val boundingBoxUIElement = AdjustableBoundingBoxUIElement()

  // Touching and snapping properties
  private var isMotionWithFixedCenterPoint = false
  /**
   * True for a gesture that began on the width handle; such a gesture changes only stickerWidth.
   */
  private var isMotionToAdjustBoundingBox = false

  /**
   * Screen center of the sprite at gesture start, reapplied as the fixed center point on each move
   * while isMotionWithFixedCenterPoint is set.
   */
  private var startFixedCenterPointX = 0f
  private var startFixedCenterPointY = 0f

  /**
   * The companion values are read once here, so reassigning them later only affects layers created
   * afterwards.
   */
  private val snappingHelper = SnappingHelper(
      SNAP_RANGE_IN_DP,
      SNAP_PADDING_LEFT,
      SNAP_PADDING_TOP,
      SNAP_PADDING_RIGHT,
      SNAP_PADDING_BOTTOM,
      SNAP_TO_HORIZONTAL_CENTER,
      SNAP_TO_VERTICAL_CENTER,
      SORTED_ROTATION_SNAP_POINTS
  )

  /**
   * Syncs the bounding box element with the current settings: screen transformation, sprite center
   * and rotation, and the size of the destination rect. Runs before the UI is drawn and on every
   * motion event, so touch lookups see the current box.
   */
  private fun updateUIElements() {
    obtainSpriteDestinationRect(imageToScreenUITransformation)

    // This local formatPos shadows the field of the same name and is recycled when the block ends.
    TransformedVector.obtain().recycleAfter { formatPos ->
      formatPos.updateTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
      formatPos.setRelativeSource(
          settings.stickerX, settings.stickerY,
          settings.stickerWidth, settings.stickerTextSize,
          settings.stickerRotation
      )

      boundingBoxUIElement.run {
        MultiRect.obtain().recycleAfter {
          worldTransformation = imageToScreenUITransformation
          setPos(formatPos.sourcePositionX, formatPos.sourcePositionY)
          rotation = formatPos.sourceRotation
        }
      }
      obtainSpriteDestinationRect(
          imageToScreenUITransformation
      ).recycleAfter {
        boundingBoxUIElement.setSize(it.width(), it.height())
      }
    }

  }

  /**
   * Builds a pooled vector from the stored relative position, width, text size and rotation. The
   * caller owns the result and must recycle it, as each caller here does directly or through a
   * pool.
   */
  protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
    val formatPos = TransformedVector.obtain()
    formatPos.updateTransformation(transformation, imageSize.width, imageSize.height)
    formatPos.setRelativeSource(
        settings.stickerX, settings.stickerY,
        settings.stickerWidth, settings.stickerTextSize,
        settings.stickerRotation
    )
    return formatPos
  }

  /**
   * The UI thread reads the live drawer and other threads read workerSafe. The returned rect is
   * pooled and the caller recycles it.
   */
  private fun obtainRealBounds(): MultiRect {
    return if (ThreadUtils.thisIsUiThread()) {
      textDrawer.getRealBounds(MultiRect.obtain())
    } else {
      textDrawer.workerSafe.getRealBounds(MultiRect.obtain())
    }
  }

  /**
   * Padded text bounds in source units, centered on the origin, without position or rotation.
   * Example: bounds 0..4000 by 0..1000, padding 40 and sourceHeight 50 shift to -2000..2000 by
   * -500..500, pad to -2040..2040 by -540..540, and scale by 0.05 to -102..102 by -27..27.
   */
  protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
    val sprite = obtainSpriteVector(transformation)
    val spriteScale = sprite.sourceHeight / 1000f

    val mRect = obtainRealBounds()
    // For drawer bounds that start at 0,0 this moves their center to the origin, which is where
    // obtainSpriteMatrix places the sprite position.
    mRect.offset(-mRect.right / 2f, -mRect.bottom / 2f)
    mRect.addMargin(textPadding)
    mRect.scaleSize(spriteScale)

    sprite.recycle()
    return mRect
  }

  /**
   * Same padded bounds in screen pixels, scaled by destinationHeight, then moved to the sprite's
   * screen position, mirrored if flipped, and rotated only when withRotation is true. onDrawUI
   * passes both variants to the snapping helper.
   */
  protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
    val sprite = obtainSpriteVector(imageToScreenUITransformation)

    val realBounds = obtainRealBounds()

    val itemScale = sprite.destinationHeight / 1000f

    realBounds.offset(-realBounds.right / 2f, -realBounds.bottom / 2f)
    realBounds.addMargin(textPadding)
    realBounds.scaleSize(itemScale)
    // Recenters on the origin so the translation below puts the center exactly on the sprite
    // position.
    realBounds.offset(-realBounds.centerX(), -realBounds.centerY())
    Transformation.obtain().recycleAfter { tr ->
      tr.postTranslate(sprite.destinationPositionX, sprite.destinationPositionY)
      if (settings.isHorizontalFlipped) {
        tr.postScale(-1f, 1f, sprite.destinationPositionX, sprite.destinationPositionY)
      }
      if (withRotation) {
        tr.postRotate(sprite.destinationRotation, sprite.destinationPositionX, sprite.destinationPositionY)
      }
      tr.mapRect(realBounds)
    }

    sprite.recycle()
    return realBounds
  }


  /**
   * Matrix from the centered sprite rect to source image space: translate to the sprite position,
   * then mirror and rotate with that position as pivot. The caller must recycle it.
   */
  protected fun obtainSpriteMatrix(): Transformation {
    val textMatrix = Transformation.obtain()
    val sprite = obtainSpriteVector(null)
    textMatrix.postTranslate(sprite.sourcePositionX, sprite.sourcePositionY)
    if (settings.isHorizontalFlipped) {
      textMatrix.postScale(-1f, 1f, sprite.sourcePositionX, sprite.sourcePositionY)
    }
    textMatrix.postRotate(sprite.sourceRotation, sprite.sourcePositionX, sprite.sourcePositionY)
    sprite.recycle()
    return textMatrix
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  /**
   * In edit mode draws the snapping guides and the bounding box; the pool recycles the four pooled
   * objects when the block ends.
   */
  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)
    if (settings.isInEditMode) {
      RecyclerMark.obtain().recycleAfter { pool ->
        snappingHelper.drawSnappingGuides(
            canvas, obtainSpriteVector(imageToScreenUITransformation).setRecycler(pool),
            obtainSpriteScreenBounds(false).setRecycler(pool), obtainSpriteScreenBounds(true).setRecycler(pool),
            showState.obtainVisibleImageRegion().setRecycler(pool)
        )
      }

      updateUIElements()

      boundingBoxUIElement.draw(canvas)
    }
  }

  /**
   * Registers for settings events only while attached; onDetachedFromUI removes the callback
   * again.
   */
  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * The rect itself is not used; any image rect change reloads the text through init.
   */
  override fun setImageRect(rect: Rect) {
    init()
  }

  /** Load Text initially */
  private fun init() {
    val stickerConfig = settings.stickerConfig

    val text = stickerConfig.text
    val paint = textDrawer.paint
    paint.setTypeface(stickerConfig.typeface)
    paint.setTextAlign(stickerConfig.align)
    textDrawer.setText(text, false, paint)
    // A stored placement only needs the drawer width derived from it; a new sticker first gets a
    // default position and a fitted width.
    if (settings.hasInitialPosition()) {
      updateDrawerWidth()
    } else {
      setInitialPosition()
    }
    // Called after the text and width are set, in the same order that refreshTexture uses before a
    // cache load.
    textDrawer.pushStateToWorker()

    refreshTexture()
  }

  /**
   * Places a new sticker at the center of the visible region, 75% of its short side wide and 5% of
   * it high, stores that in settings, then lets setFitSize replace the width. Example: a 1000 by
   * 800 region gives 600 by 40 at its center.
   */
  protected fun setInitialPosition() {
    RecyclerMark.obtain().recycleAfter { pool ->
      val visibleRegion = showState.obtainVisibleImageRegion().setRecycler(pool)
      val spritePos = obtainSpriteVector(imageToScreenUITransformation).setRecycler(pool)

      // auto selecting the initial position
      spritePos.setDestination(
          visibleRegion.centerX(), visibleRegion.centerY(),
          min(visibleRegion.width, visibleRegion.height) * 0.75f,
          min(visibleRegion.width, visibleRegion.height) * 0.05f, 0f
      )
      settings.setPosition(
          spritePos.relativeSourcePositionX, spritePos.relativeSourcePositionY,
          spritePos.sourceRotation, spritePos.relativeSourceHeightShortSide,
          spritePos.relativeSourceWidthShortSide
      )

      if (transformationSettings.isHorizontalFlipped) {
        settings.flipVertical()
      }

      setFitSize()
    }
  }

  /*
    Text adjust methods
     */

  private fun updateDrawerWidth() {
    // Sets the drawer's wrap width in drawer units from the sprite's aspect, sourceWidth * 1000 /
    // sourceHeight; for example, 300 by 60 gives 5000.
    val spriteMatrix = obtainSpriteVector(imageToScreenUITransformation)
    val width = (spriteMatrix.sourceWidth * 1000f / spriteMatrix.sourceHeight).roundToInt()
    textDrawer.width = width
    spriteMatrix.recycle()
  }

  private fun setFitSize() {
    // Lets the drawer pick a width that fits the text, capped by the visible region width in
    // drawer units, then stores that width in settings through relativeSourceRadiusShortSide.
    val spriteMatrix = obtainSpriteVector(imageToScreenUITransformation)

    formatPos.updateTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
    val visibleRegion = showState.obtainVisibleImageRegion()

    val posScale = spriteMatrix.sourceHeight / 1000f

    // Example: a visible width of 2000 with posScale 0.05 caps the layout at 40000 units, and a
    // returned fit of 6000 becomes a source radius of 300.
    formatPos.sourceRadius = textDrawer.resetBoundsToFitSize(
        (visibleRegion.width / posScale).roundToInt()
    ) * posScale
    visibleRegion.recycle()

    settings.stickerWidth = formatPos.relativeSourceRadiusShortSide

    spriteMatrix.recycle()
  }

  /*
    Text redraw methods
     */

  private val afterTextureUpdated = object : ThreadUtils.MainThreadRunnable() {
    // Posted from the cache task's finally block, so it runs whether or not the task drew
    // anything; a refresh deferred during the load is replayed here.
    override fun run() {
      render()
      if (wantRefresh) {
        wantRefresh = false
        refreshTexture()
        // No need to render here, because refreshTexture also render's the scene
      }
    }
  }

  /**
   * Posted from onDrawLayer in the preview so the size check runs on the main thread; the cache
   * reloads only when the size has moved past CACHE_THRESHOLD.
   */
  private val requestCacheReloading = object : ThreadUtils.MainThreadRunnable() {
    override fun run() {
      loadBitmapCache()
    }
  }

  /**
   * Re-layouts the text and reloads the texture cache.
   *
   * If a cache load is running and [sync] is false, the refresh is deferred until that load has finished.
   */
  protected fun refreshTexture(sync: Boolean = false) {
    // Sync callers such as afterGlSetupDone bypass the deferral even while a load runs; the lock
    // in the cache task keeps the two draws apart.
    if (isCacheLoading && !sync) {
      wantRefresh = true
      return
    }
    isCacheLoading = true
    // Zeroing forces loadBitmapCache to draw again even when the texture size is unchanged,
    // because the text or style may have changed.
    lastRequestedCacheSize[0] = 0
    lastRequestedCacheSize[1] = 0

    val paint = textDrawer.paint

    // A new typeface or text needs a new layout; otherwise only the alignment and the width are
    // updated.
    val needToInvalidate = paint.typeface != config.typeface || textDrawer.text != config.text

    paint.setTextAlign(config.align)
    if (needToInvalidate) {
      paint.setTypeface(config.typeface)
      textDrawer.invalidate(BOUNDING_BOX_WIDTH_AUTO_FIT)
      textDrawer.setText(config.text, BOUNDING_BOX_WIDTH_AUTO_FIT)
      if (BOUNDING_BOX_WIDTH_AUTO_FIT) {
        setFitSize()
      } else {
        updateDrawerWidth()
      }
    } else {
      // A negative stickerWidth marks a sticker without a width, so the text is fitted instead.
      if (settings.stickerWidth < 0) {
        setFitSize()
      } else {
        updateDrawerWidth()
      }
    }

    textDrawer.pushStateToWorker()

    loadBitmapCache(sync)
    render()
  }

  /**
   * Reloads the texture cache in the size of the sprite on the screen.
   */
  protected fun loadBitmapCache(sync: Boolean = false) {
    // Precedence is (!sync && !isSetupDone) || isHeadlessRenderer, so a headless renderer
    // always returns, even when sync is true. isCacheLoading must be cleared here, or every later
    // refreshTexture would be deferred forever.
    if (!sync && !isSetupDone || isHeadlessRenderer) {
      isCacheLoading = false
      // Layer is not on a OpenGl Canvas which is required to redraw the texture.
      return
    }

    // The on-screen destination rect sets the texture size, so the cache resolution follows the
    // displayed size.
    obtainSpriteDestinationRect(imageToScreenUITransformation).recycleAfter { realBounds ->
      val width = realBounds.width.roundToInt()
      val height = realBounds.height.roundToInt()
      loadBitmapCache(width, height, sync)
    }
  }

  /**
   * Reloads the texture cache, if it has never been drawn or the requested size differs from the
   * last requested size by more than [CACHE_THRESHOLD].
   *
   * @param  width The target width of the texture. This value get cached.
   * @param  height The target height of the texture. This value get cached.
   */
  protected fun loadBitmapCache(width: Int, height: Int, sync: Boolean = false) {
    if (!sync && !isSetupDone || isHeadlessRenderer) {
      // Not setup or no opengl (like Thumbnail or Export renderer)
      return
    }

    // We clamp between 128 and MAXIMUM_TEXTURE_SIZE
    val width = width.clamp(128, MAXIMUM_TEXTURE_SIZE)
    val height = height.clamp(128, MAXIMUM_TEXTURE_SIZE)

    // This check is if this task has never been started on this TextGLLayer.
    val imageNeverBeenDrawn = lastRequestedCacheSize[0] == 0 || lastRequestedCacheSize[1] == 0
    //  We check here the width and height, if its far away of what we last cached
    val imageChangedOfThreshold = CACHE_THRESHOLD < abs(width - lastRequestedCacheSize[0]) ||
        CACHE_THRESHOLD < abs(height - lastRequestedCacheSize[1])

    // Example: a last request of 512 by 256 and a new one of 600 by 300 differ by 88 and 44,
    // within 128, so the old texture is kept; 700 by 256 differs by 188 and reloads.
    if (!(imageNeverBeenDrawn || imageChangedOfThreshold)) {
      // The cache threshold is not reached enough, to justify a recache so we just quit.
      isCacheLoading = false
      return
    }

    // The task reads neededCacheSize when it starts, not when it is queued, so it draws the latest
    // requested size.
    lastRequestedCacheSize[0] = width
    lastRequestedCacheSize[1] = height

    neededCacheSize[0] = width
    neededCacheSize[1] = height

    // With sync the task runs on the calling thread and returns after drawing; otherwise it is
    // invoked as a ReplaceThreadRunnable under renderTaskID.
    if (sync) {
      loadPictureCacheTask.run()
    } else {
      loadPictureCacheTask()
    }
  }

  /**
   * Draws the text into glTexture at neededCacheSize while holding loadPictureCacheTaskLook, so
   * two runs of this task never draw at once. Its finally block always clears isCacheLoading and
   * posts afterTextureUpdated, even when setup is not done.
   */
  private val loadPictureCacheTask = object : ThreadUtils.ReplaceThreadRunnable(renderTaskID) {
    override fun run() = loadPictureCacheTaskLook.withLock {
      try {
        // The texture can only be drawn while the GL setup is done.
        if (!isSetupDone) {
          return@withLock
        }

        // The worker-side drawer supplies both the bounds and the drawing below, so the scale and
        // the content agree.
        val realSizeDrawer = textDrawer.workerSafe.update()

        val realBounds = realSizeDrawer.obtainRealRectWithBounds()

        val width = neededCacheSize[0].clamp(1, MAXIMUM_TEXTURE_SIZE)
        val height = neededCacheSize[1].clamp(1, MAXIMUM_TEXTURE_SIZE)

        if (width >= 1 && height >= 1) {
          glTexture.also { texture ->
            texture.setSize(width, height)
            texture.lockCanvas()?.let { canvas ->
              try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                // Maps the drawer rect onto the whole texture, per axis: 5000 by 1200 units into
                // 1024 by 256 pixels scales by about 0.205 and 0.213.
                canvas.scale(width / realBounds.width(), height / realBounds.height())
                drawText(canvas, config, realSizeDrawer)
              } finally {
                texture.unlock()
              }
            }
          }
          // Set only after a draw; from then on the preview in onDrawLayer uses this texture.
          isInitialTextureRendered = true
        }

        realBounds.recycle()
      } finally {
        isCacheLoading = false
        afterTextureUpdated()
      }
    }
  }

  /*
  * Activity changes (called on the UI Thread)
  */

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  /**
   * Runs at GL setup. It clears the loading flag and the cached size so the first load after setup
   * always draws.
   */
  override fun glSetup(): Boolean {
    isCacheLoading = false
    lastRequestedCacheSize[0] = 0
    lastRequestedCacheSize[1] = 0
    return true
  }

  /**
   * sync=true skips both the deferral and the isSetupDone check, so the first texture is drawn at
   * once.
   */
  override fun afterGlSetupDone() {
    // Refresh synchronously on the main thread.
    ThreadUtils.syncWithMainThread { refreshTexture(true) }
  }

  /**
   * Resets the same cache state as glSetup so the next loadBitmapCache draws again, then renders.
   */
  override fun onRebound() {
    super.onRebound()

    isCacheLoading = false
    lastRequestedCacheSize[0] = 0
    lastRequestedCacheSize[1] = 0

    render()
  }

  /**
   * Draws the text layer. In the preview the cached texture is used and a cache reload is requested,
   * otherwise the text is drawn directly for the requested region.
   */
  override fun onDrawLayer(requested: Requested) {
    RecyclerMark.obtain().recycleAfter { pool ->
      val previewMode = requested.isPreviewMode && !isHeadlessRenderer
      val region = requested.region
      val editBox = obtainSpriteDestinationRect(requested.transformation).setRecycler(pool)
      // In the preview nothing is drawn until the cache task has produced a texture; direct
      // drawing needs no cache.
      val drawComplete = isInitialTextureRendered || !previewMode
      if (drawComplete) {
        val fittedCrop = transformationSettings.obtainFitRect(requested.transformation).setRecycler(pool)
        val textMatrix = obtainSpriteMatrix().setRecycler(pool)
        // textMatrix now maps the centered sprite rect into the requested output space.
        textMatrix.postConcat(requested.transformation)
        if (previewMode) {
          // Preview: the quad is the edit box placed by textMatrix and the cached texture is
          // stretched over it; the reload request lets the cache follow size changes.
          glLayerRect.setShape(editBox, textMatrix, region)
          glLayerRect.setBackgroundTexture(editBox, textMatrix, fittedCrop)
          requestCacheReloading()
        } else {
          val textDrawer = textDrawer.workerSafe.update()

          // Direct draw: the quad covers the whole region, and the text is drawn into a texture of
          // the region's pixel size.
          glLayerRect.setShape(region, null, region)
          glLayerRect.setBackgroundTexture(region, null, fittedCrop)

          // Initial values are overwritten by getEdges below.
          val texturePoints = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
          val target = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

          // tr maps drawer units to region pixels. The drawer rect, moved to start at 0,0, goes
          // onto the edit box corners, then through textMatrix, then is shifted by the region
          // origin.
          val tr = Transformation.obtainIn(pool).apply {
            val mRect = textDrawer.obtainRealRectWithBounds().setRecycler(pool)
            // Moved to the origin because drawText translates its canvas by the same left and top.
            mRect.offset(-mRect.left, -mRect.top)
            mRect.getEdges(texturePoints)
            editBox.getEdges(target)
            setToCordsMapping(
                texturePoints,
                target
            )

            postConcat(textMatrix)
            postTranslate(-region.left, -region.top)
          }

          // Don't draw if values are getting to small
          if (region.width > 1f && region.height > 1f) {
            var isDrawSuccessfulCompleted = false

            glTexture.also { texture ->
              texture.setSize(
                  region.width.roundToInt(),
                  region.height.roundToInt()
              )
              texture.lockCanvas()?.let { canvas ->
                isDrawSuccessfulCompleted = true
                try {
                  canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                  canvas.setMatrix(tr)
                  drawText(canvas, settings.stickerConfig, textDrawer)
                } finally {
                  texture.unlock()
                }
              }
            }

            if (!isDrawSuccessfulCompleted) {
              // If the texture is not available skip the rendering of it.
              // Invalidate so a redraw happen later.
              flagAsIncomplete()
              return@recycleAfter
            }
          }
        }

        // Draw the texture on the screen
        var centerX = (fittedCrop.centerX() - region.left) / region.width
        var centerY = (fittedCrop.centerY() - region.top) / region.height
        val lineAspect = region.width / region.height
        val rectRangeWidth = fittedCrop.width / region.width
        val rectRangeHeight = fittedCrop.height / region.height
        // If the texture cannot be updated, nothing is drawn, and the preview waits for a fresh
        // cache.
        if (glTexture.updateTexture()) {
          glProgramSticker.setProgramConfig(glTexture.isExternalTexture)
          glLayerRect.enable(glProgramSticker)
          glProgramSticker.setUniformImage(glTexture)
          glProgramSticker.setAndroidColorMatrix(settings.colorMatrix)
          glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)
          glProgramSticker.setUniformOutsideLineAspect(lineAspect)
          glProgramSticker.setUniformOutsideRangeRect(
              centerX,
              centerY,
              rectRangeWidth,
              rectRangeHeight
          )
          glLayerRect.draw()
          glLayerRect.disable()
        } else {
          flagAsIncomplete()
          isInitialTextureRendered = false
        }
      }
    }
  }


  /**
   * Only forwards to doRespondOnClick.
   */
  @Deprecated("Use doRespondOnClick instead.", ReplaceWith("doRespondOnClick"))
  protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
    return doRespondOnClick(event)
  }

  /**
   * Hit test in screen space. The padded sprite rect grows by 10 dp on each side, for example 30
   * px at density 3, and the touch is tested through the sprite matrix followed by the
   * image-to-screen transformation, so rotation and flip count.
   */
  override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
    return RecyclerMark.obtain().recycleAfter { pool ->
      val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
      rect.addMargin(10 * uiDensity)
      rect.setRecycler(pool)
      val transformation = obtainSpriteMatrix()
      transformation.postConcat(imageToScreenUITransformation)
      transformation.setRecycler(pool)
      event.isPositionHitting(0, rect, transformation)
    }
  }


  /*
  * Viewport interaction part.
  */

  override fun onMotionEvent(event: TransformedMotionEvent) {
    // Acts only in edit mode. A checkpoint event records startPos and picks one of three modes
    // from the touched element: width handle, edge element with fixed center, or free move. Later
    // events work from startPos plus the gesture difference.
    RecyclerMark.obtain().recycleAfter { pool ->
      if (settings.isInEditMode) {
        // The box is updated first so the touched-element lookup below sees the current handles.
        updateUIElements()
        // All three vectors follow the current screen transformation, so their destination values
        // are screen pixels for this event.
        startPos.updateTransformation(
            imageToScreenUITransformation,
            imageSize.width,
            imageSize.height
        )
        formatPos.updateTransformation(
            imageToScreenUITransformation,
            imageSize.width,
            imageSize.height
        )
        startAdjustWidth.updateTransformation(
            imageToScreenUITransformation,
            imageSize.width,
            imageSize.height
        )
        val sprite = obtainSpriteScreenBounds().setRecycler(pool)
        val visibleRegion = showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtainIn(pool))

        // When the user start the motionEvent store the current transform vector.
        if (event.isCheckpoint) {
          startPos.setRelativeSource(
              settings.stickerX,
              settings.stickerY,
              settings.stickerWidth,
              settings.stickerTextSize,
              settings.stickerRotation
          )

          val boundsElement = boundingBoxUIElement

          // check if we user has touched any ui elements at the fist motion event
          val currentlyTouchedElement = boundsElement.getTouchedElement(event.screenEvent.getPosition(0))
          if (currentlyTouchedElement != null && currentlyTouchedElement.id == AdjustableBoundingBoxUIElement.ELEMENT_ADJUST) {
            isMotionToAdjustBoundingBox = true
            isMotionWithFixedCenterPoint = true

            // Converts the handle from the box's local space to screen coordinates and stores them
            // as the start of the width drag.
            boundsElement.obtainLocalToWorldTransformedVector().run {
              setSource(currentlyTouchedElement.worldX, currentlyTouchedElement.worldY)
              startAdjustWidth.setDestination(destinationPositionX, destinationPositionY)
              recycle()
            }

            startAdjustWidth.relativeSourceRadiusShortSide = settings.stickerWidth

          } else {
            isMotionToAdjustBoundingBox = false
            isMotionWithFixedCenterPoint = currentlyTouchedElement is EdgeUIElement
          }

          // Stored so each later move event can set the same center point again.
          if (isMotionWithFixedCenterPoint) {
            startFixedCenterPointX = startPos.destinationPositionX
            startFixedCenterPointY = startPos.destinationPositionY
            event.screenEvent.setFixedCenterPoint(
                startFixedCenterPointX,
                startFixedCenterPointY
            )
          }

          // Distance of the gesture so far, passed to the rotation snapper.
          val distance = event.screenEvent.obtainTransformDifference().setRecycler(pool).distance

          // Triggers snapping on press and gives the snapping a planned pos to apply on
          startPos.setDestination(
              snappingHelper.mapXToSnapSystem(startPos.destinationPositionX, visibleRegion, sprite),
              snappingHelper.mapYToSnapSystem(startPos.destinationPositionY, visibleRegion, sprite),
              rotation = snappingHelper.mapRotationToSnapSystem(startPos.destinationRotation, distance)
          )

          snappingHelper.reset()
        } else if (event.isRelease) {
          // Make sure not leave a snapping
          snappingHelper.reset()
        } else {
          if (isMotionWithFixedCenterPoint) {
            event.screenEvent.setFixedCenterPoint(
                startFixedCenterPointX,
                startFixedCenterPointY
            )
          }

          if (isMotionToAdjustBoundingBox) {
            val tf = event.screenEvent.obtainTransformDifference()

            // The width grows by twice the measured distance, since the center stays fixed and
            // both sides move. Example: radius 200 and a distance of 30 give 260.
            val newRadius = startAdjustWidth.destinationRadius +
                tf.orthogonalDistanceTo(
                    startAdjustWidth.destinationPositionX,
                    startAdjustWidth.destinationPositionY
                ) * 2f
            // Floor of one text line height, scaled by the start height; with line height 1200 and
            // source height 50 the width stays at least 60.
            val minRadius = textDrawer.lineHeight * startPos.sourceHeight / 1000f

            formatPos.destinationRadius = newRadius.butMin(minRadius)

            settings.stickerWidth = formatPos.relativeSourceRadiusShortSide

            tf.recycle()

            // Lays the text out in the new width at once, using the width just stored in settings.
            updateDrawerWidth()
          } else {
            // Start values are copied on each move, and the whole gesture difference is then
            // applied to them.
            formatPos.setDestination(
                startPos.destinationPositionX,
                startPos.destinationPositionY,
                startPos.destinationWidth,
                startPos.destinationHeight,
                startPos.destinationRotation
            )


            event.screenEvent.obtainTransformDifference().setRecycler(pool).let {
              formatPos.setDestinationPositionOffset(it.xDiff, it.yDiff)
              formatPos.destinationWidth *= it.scale
              formatPos.destinationHeight *= it.scale
              // Gestures with several pointers or a fixed center are flagged to the rotation
              // snapper through the last argument.
              formatPos.destinationRotation = snappingHelper.mapRotationFromSnapSystem(
                  formatPos.destinationRotation + it.angleDiff,
                  it.distance,
                  event.pointerCount > 1 || isMotionWithFixedCenterPoint
              )
            }

            // Magnet helper for stickers
            formatPos.setDestinationPosition(
                snappingHelper.mapXFromSnapSystem(formatPos.destinationPositionX, visibleRegion, sprite),
                snappingHelper.mapYFromSnapSystem(formatPos.destinationPositionY, visibleRegion, sprite)
            )

            // The center is clamped into the visible region, so the text's center cannot leave it.
            formatPos.setDestinationPosition(
                MathUtils.clamp(formatPos.destinationPositionX, visibleRegion.left, visibleRegion.right),
                MathUtils.clamp(formatPos.destinationPositionY, visibleRegion.top, visibleRegion.bottom)
            )

            settings.setPosition(
                formatPos.relativeSourcePositionX,
                formatPos.relativeSourcePositionY,
                formatPos.sourceRotation,
                formatPos.relativeSourceHeightShortSide,
                formatPos.relativeSourceWidthShortSide
            )

            // copy changes if the snapper has changed a value
            if (snappingHelper.hasOffset()) {
              // Shifting startPos by the snap offset keeps later moves, which start from startPos,
              // in line with the snapped position.
              startPos.setDestinationPositionOffset(
                  snappingHelper.appliedOffsetX, snappingHelper.appliedOffsetY
              )
            }
          }


        }

        // Renders after every edit-mode event, release included.
        render()
      }
    }
  }


  /*
   * Sticker draw related code
   */

  private val glTexture: GlCanvasTexture by SetupInit {
    // Linear filtering smooths the cached text when it is drawn at a size other than its pixel
    // size.
    GlCanvasTexture().apply {
      setBehave(GLES20.GL_LINEAR)
    }
  }
  private val glLayerRect: GlLayerRect by SetupInit { GlLayerRect() }
  private val glProgramSticker: GlProgramStickerDraw by SetupInit { GlProgramStickerDraw() }

  /**
   * Draws the background and the text of the worker safe drawer onto the canvas.
   */
  @Synchronized
  protected fun drawText(canvas: Canvas, config: TextStickerConfig, workerSafe: TextInBoundsDrawer.WorkerSafe) {
    // @Synchronized on the layer keeps the cache task and a direct draw from setting the shared
    // paint colors at the same time.
    val paint = workerSafe.paint
    paint.color = config.color
    backgroundPaint.color = config.backgroundColor
    val rect = workerSafe.obtainRealRectWithBounds()
    canvas.save()
    try {
      // Moves the drawer rect's top-left to the canvas origin, matching the scale or matrix that
      // the callers set up.
      canvas.translate(-rect.left, -rect.top)
      canvas.drawRect(rect, backgroundPaint)
      rect.recycle()
      workerSafe.draw(canvas)
    } finally {
      canvas.restore()
    }
  }

  /*
   * Methods for loading the sticker texture
   */

  override fun onStateChangeEvent(event: String) {
    // Events before GL setup are ignored; afterGlSetupDone refreshes in any case.
    if (isSetupDone) {
      // Visual-only changes just render; config, revert and bounding-box changes lay the text out
      // again and reload the cache.
      when (event) {
        "TextLayerSettings.COLOR_FILTER" -> render()
        "TextLayerSettings.PLACEMENT_INVALID" -> render()
        "TextLayerSettings.EDIT_MODE" -> render()
        "TextLayerSettings.POSITION" -> render()

        "TextLayerSettings.CONFIG",
        "TextLayerSettings.STATE_REVERTED",
        "TextLayerSettings.BOUNDING_BOX" -> refreshTexture()
      }
    }
  }

  /** Loads the font of the sticker config in the background and refreshes the texture afterwards. */
  private val loadExternalFont = object : ThreadUtils.SequencedThreadRunnable(
      "FontLoader_" + System
          .identityHashCode(this@TextGlLayer)
  ) {
    // Loads the font off the main thread, then refreshes on the main thread, where refreshTexture
    // compares and applies the typeface.
    override fun run() {
      settings.stickerConfig.loadExternalFont()
      object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
          refreshTexture()
        }
      }.invoke()
    }
  }

  /**
   * Held by loadPictureCacheTask for a whole draw.
   */
  internal val loadPictureCacheTaskLook = ReentrantLock()

  init {
    willDrawUi = true

    // The font load starts at construction; until GL setup is done, its refresh lays out the text
    // but loadBitmapCache skips the cache load.
    loadExternalFont()
  }

  /**
   * Public settings are mutable statics shared by all text layers. The snapping values are read
   * when a layer is built, while BOUNDING_BOX_WIDTH_AUTO_FIT and OUTSIDE_COLOR_RGBA are read on
   * each refresh or draw.
   */
  companion object {

    /**
     * Pixel difference on either edge that a new cache size must exceed before the texture is
     * drawn again.
     */
    private const val CACHE_THRESHOLD = 128

    // Maximum edge length of the text cache texture.
    private const val MAXIMUM_TEXTURE_SIZE = 2048

    /** Automate the width of the text area on every text change to fit the size */
    @JvmField
    var BOUNDING_BOX_WIDTH_AUTO_FIT: Boolean = true

    /** The color mask of the outside field */
    @JvmField
    var OUTSIDE_COLOR_RGBA: FloatArray = floatArrayOf(0x18 / 255f, 0x18 / 255f, 0x18 / 255f, 1f)

    /**
     * Sticker snapping range in dp
     *
     * Everything that is closer than this threshold to a defined snapping point, gets adjusted to exactly this point
     */
    @JvmField
    var SNAP_RANGE_IN_DP: Float = 10f

    /**
     * Sticker snapping paddings
     */
    @JvmField
    var SNAP_PADDING_TOP = 0.05f
    /**
     * The four paddings go to SnappingHelper in the order left, top, right, bottom.
     */
    @JvmField
    var SNAP_PADDING_LEFT = 0.05f
    @JvmField
    var SNAP_PADDING_RIGHT = 0.05f
    @JvmField
    var SNAP_PADDING_BOTTOM = 0.05f

    /**
     * Should sticker snap to horizontal center of image
     */
    @JvmField
    var SNAP_TO_VERTICAL_CENTER = true

    /**
     * Should sticker snap to vertical center of image
     */
    @JvmField
    var SNAP_TO_HORIZONTAL_CENTER = true

    /**
     * Sticker sorted rotation snapping points
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(
        0f, 90f, 180f, 270f, 360f
    )

    /**
     * Kept in ascending order like the 90 degree list; SORTED_ROTATION_SNAP_POINTS refers to this
     * same array by default.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(
        0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f
    )

    /**
     * Sticker sorted rotation snapping points
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
  }
}
