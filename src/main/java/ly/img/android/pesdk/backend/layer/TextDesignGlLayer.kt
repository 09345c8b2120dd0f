/*
 * Draws a text design as a GL layer over the edited image. A cache task renders the design into a
 * canvas-backed texture whose pixel count follows the sprite's size on screen or in the output,
 * and onDrawLayer draws that texture through a sticker program, first painting a colour-filled
 * background rectangle when the settings are inverted. Settings events reach onStateChangeEvent
 * and either request a redraw or call refresh, which forces a new layout and a synchronous cache
 * load. In edit mode, touch events move, scale and rotate the text through a snapping helper, or
 * change its padding through a bounding-box thumb, and write the result back into the settings as
 * relative values. Volatile flags (isCacheLoading, isInitialTextureRendered, needLayouting,
 * wantRefresh) coordinate the cache task with drawing and with the main-thread placement task.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.DisplayMetrics
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.ScaleBackgroundBoundingBoxUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.orthogonalDistanceTo

/**
 * One instance per text design layer; it reads and writes its TextDesignLayerSettings and
 * registers itself for that model's change events while attached to the UI.
 */
class TextDesignGlLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings) : GlLayer(stateHandler), EventListenerInterface {

    /**
     * Key under which LoadPictureCacheTask is queued as a ReplaceThreadRunnable; the identity hash
     * ties the key to this layer instance.
     */
    private val renderTaskID = "StickerRenderer" + System.identityHashCode(this)
    private val uiPaint: Paint = Paint()
    /**
     * Factor applied to loadCachePixelSize in renderTexture; at 1 the texture receives the full
     * requested pixel count.
     */
    private val memoryScaleDown = 1f

    private lateinit var glTexture: GlCanvasTexture

    private lateinit var glLayerRect: GlLayerRect
    private lateinit var glInvertCutRect: GlLayerRect

    private lateinit var glProgramSticker: GlProgramStickerDraw

    private lateinit var glProgramInvertCut: GlProgramTextDesignColorCut
    private lateinit var glClearScissor: GlClearScissor

    /**
     * A value of -1 means no usable cache size, so the next loadBitmapCache call always starts a
     * render; loadCachePixelSize is the pixel count handed to the cache task.
     */
    private var cachePixelSize: Long = -1
    private var loadCachePixelSize: Long = -1

    /**
     * Screen size in pixels from the display metrics, used as the upper limit for the cache pixel
     * count.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Third cap in loadBitmapCache; at Long.MAX_VALUE it never lowers a value that the screen-size
     * cap already limited.
     */
    private val maxCachePixelSize: Long = java.lang.Long.MAX_VALUE

    /**
     * True from the moment a load is started until onPostExecute; while set, new loads return
     * early and refresh(false) is deferred.
     */
    @Volatile
    private var isCacheLoading = false

    /**
     * Screen position of the sprite centre captured on a gesture checkpoint and reapplied to every
     * following move event, so scaling and rotating pivot around the centre.
     */
    private var fixedCenterPointX = 0f
    private var fixedCenterPointY = 0f

    /**
     * Set by renderTexture and cleared by onRebound or a failed texture upload; until it is true,
     * onDrawLayer only flags the frame as incomplete and setImageDimensions does nothing.
     */
    @Volatile
    private var isInitialTextureRendered = false

    /**
     * Set by refresh and consumed by renderTexture, which rebuilds the text layout when it sees
     * it.
     */
    @Volatile
    private var needLayouting = false

    private val imageRect = Rect()

    private val dm: DisplayMetrics

    /**
     * Size of the last rendered texture; its aspect shapes every sprite rectangle built by the
     * obtainSprite* methods.
     */
    private var spriteWidth: Int = 0
    private var spriteHeight: Int = 0
    private val transformSettings: TransformSettings = settings.getSettingsModel(TransformSettings::class.java)
    /**
     * startPos holds the sprite at the gesture checkpoint (mapped into the snap system), formatPos
     * is scratch space for the new position, and startPadding holds the padding thumb position and
     * radius at the checkpoint.
     */
    private var startPos = TransformedVector()
    private var formatPos = TransformedVector()
    private var startPadding = TransformedVector()

    /**
     * Set when refresh(false) is deferred during a load; setImageDimensionTask performs the
     * refresh once the load has finished.
     */
    @Volatile
    private var wantRefresh: Boolean = false
    private var startMotionWithFixedCenterPoint: Boolean = false
    private var isPaddingAdjustmentMotion = false

    private val loadPictureCacheTask = LoadPictureCacheTask()

    private val snappingHelper = SnappingHelper(SNAP_RANGE_IN_DP, SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT, SNAP_PADDING_BOTTOM, SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER, SORTED_ROTATION_SNAP_POINTS)

    private val boundingBoxUIElement = ScaleBackgroundBoundingBoxUIElement(R.drawable.imgly_icon_text_design_padding_thumb)

    private val textDesignRenderer = TextDesignRenderer(stateHandler)

    /**
     * Posted by onPostExecute after every cache load, so placement and any deferred refresh run on
     * the main thread with the new sprite size already known.
     */
    private val setImageDimensionTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            setImageDimensions()
            if (wantRefresh) {
                wantRefresh = false
                refresh()
            }
        }
    }

    init {
        // Display metrics are read before init() because init copies the screen size out of them.
        this.dm = resources.displayMetrics
        willDrawUi = true
        init()
    }

    private fun init() {
        uiPaint.setAlpha(255)
        uiPaint.setFilterBitmap(true)
        uiPaint.setAntiAlias(true)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        // setImageDimensions returns early until an image rect and a rendered texture exist; the
        // later call from setImageDimensionTask places the sprite once both exist.
        ThreadUtils.postToMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                setImageDimensions()
            }
        })

        render()
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Gives a sprite with no stored position a default placement: centred in the visible image
     * region with a radius of 0.75 of the region's shorter side and rotation 0. For an 800x600
     * visible region the radius is 450 screen units, converted to relative source values before it
     * is stored.
     */
    protected fun setImageDimensions() {
        if (imageRect.width() == 0 || !isInitialTextureRendered) {
            return
        }
        if (!settings.hasInitialPosition()) {
            val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
            val mr = showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtain())
            spriteVector.setDestination(mr.centerX(), mr.centerY(), Math.min(mr.width(), mr.height()) * 0.75f, 0f)
            mr.recycle()
            settings.setPosition(spriteVector.relativeSourcePositionX, spriteVector.relativeSourcePositionY, spriteVector.sourceRotation, spriteVector.relativeSourceRadiusShortSide)
            spriteVector.recycle()

            val transformSetting = stateHandler.getStateModel(TransformSettings::class.java)
            if (transformSetting.isHorizontalFlipped) {
                settings.flipVertical()
            }
        }
        render()
    }

    /**
     * Keeps the sprite's flip state matching the image's; it toggles only when the two differ, so
     * calling it again with the same settings changes nothing.
     */
    fun onFlipImage(transformSettings: TransformSettings) {
        if (settings.isHorizontalFlipped != transformSettings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }
    }

    /**
     * Called from renderTexture with the new texture size. When the sticker is width-constrained
     * and the design is taller than wide, stickerSize is divided by the aspect, e.g. 0.5 at aspect
     * 0.8 becomes 0.625; the aspect is also stored for serialization.
     */
    private fun setSourceSize(w: Int, h: Int) {
        this.spriteWidth = w
        this.spriteHeight = h
        val aspect = textDesignRenderer.calculateAspect()

        val widthConstraint = settings.hasStickerConstraintWidth()
        if (widthConstraint && aspect < 1) {
            settings.stickerSize = settings.stickerSize / aspect
        }
        settings.serializeAspect = aspect.toDouble()
        render()
    }

    /**
     * Copies the current sprite position, rotation, size, padding and contrast colour into the
     * bounding box before it is drawn or hit-tested.
     */
    private fun updateUIElements() {
        // Setup UI Elements
        val sv = TransformedVector.obtain()
        sv.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
        sv.setRelativeSource(settings.getStickerX(), settings.getStickerY(), settings.stickerSize, settings.getStickerRotation())

        boundingBoxUIElement.worldTransformation = imageToScreenUITransformation
        boundingBoxUIElement.setPos(sv.sourcePositionX, sv.sourcePositionY)
        boundingBoxUIElement.rotation = sv.sourceRotation
        boundingBoxUIElement.enableBackgroundAdjustThumbs = settings.isInverted
        // Dividing by paddingThumbShorteningFactor is undone by the multiplication in
        // onMotionEvent, so dragging the thumb and the stored padding stay in step.
        boundingBoxUIElement.relativeBackgroundSize = settings.padding.toFloat() / paddingThumbShorteningFactor

        if (settings.isInverted) {
            boundingBoxUIElement.makeContrastTo(settings.color)
        } else {
            boundingBoxUIElement.resetContrast()
        }

        val dsr = obtainSpriteDestinationRect(imageToScreenUITransformation)
        boundingBoxUIElement.setSize(dsr.width(), dsr.height())
        dsr.recycle()
        sv.recycle()
    }

    /**
     * This method is called when the view should be rendered. On this call you have the chance to draw
     * the sprite in step with the UI over the image.
     *
     * @param canvas the actual canvas.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Snapping guides and the bounding box are drawn only while the layer is in edit mode.
        if (settings.isInEditMode()) {

            // Every object obtained below is chained to this mark, so the single mark.recycle()
            // call returns all of them to their pools.
            val mark = RecyclerMark.obtain()

            val sh = snappingHelper

            val imageBounds = showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtainIn(mark))

            // The unrotated and the rotated screen bounds are both passed to the snapping helper.
            val spriteScreenBounds = obtainSpriteScreenBounds(false)
            mark.last.alsoRecyclable = spriteScreenBounds
            mark.last = spriteScreenBounds

            val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
            mark.last.alsoRecyclable = spriteVector
            mark.last = spriteVector

            val spriteBounds = obtainSpriteScreenBounds(true)
            mark.last.alsoRecyclable = spriteBounds
            mark.last = spriteBounds

            sh.drawSnappingGuides(canvas, spriteVector, spriteScreenBounds, spriteBounds, imageBounds)

            mark.recycle()

            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * A null transformation, as passed by obtainSpriteMatrix, yields values in image source space.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        val sv = TransformedVector.obtain()
        sv.updateTransformation(transformation, imageRect.width(), imageRect.height())
        sv.setRelativeSource(settings.getStickerX(), settings.getStickerY(), settings.stickerSize, settings.getStickerRotation())
        return sv
    }

    /**
     * Builds a rect with the sprite's aspect, sized by the source radius, and moves it so its
     * centre sits at the origin; callers position it with the sprite matrix.
     */
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        val sv = obtainSpriteVector(transformation)
        val dr = MultiRect.generateCenteredRect(spriteWidth, spriteHeight, sv.sourceRadius, sv.sourceRadius)
        dr.offset(-dr.centerX(), -dr.centerY())
        sv.recycle()
        return dr
    }

    /**
     * Same as obtainSpriteDestinationRect plus a padding margin of padding times the source radius
     * on each side, e.g. padding 0.1 at radius 500 adds 50 units per side.
     */
    protected fun obtainSpriteBackgroundDestinationRect(transformation: Transformation): MultiRect {
        val sv = obtainSpriteVector(transformation)
        val dr = MultiRect.generateCenteredRect(spriteWidth, spriteHeight, sv.sourceRadius, sv.sourceRadius)
        dr.offset(-dr.centerX(), -dr.centerY())
        dr.addMargin((settings.padding * sv.sourceRadius).toFloat())
        sv.recycle()
        return dr
    }


    /**
     * Sprite rect in screen space: sized by the destination radius, moved to the destination
     * centre, mirrored around that centre when flipped and, only when withRotation is set, rotated
     * around it.
     */
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val sv = obtainSpriteVector(imageToScreenUITransformation)
        val dr = MultiRect.generateCenteredRect(spriteWidth, spriteHeight, sv.destinationRadius, sv.destinationRadius)

        dr.offset(-dr.centerX(), -dr.centerY())
        val transformation = Transformation.obtain()
        transformation.postTranslate(sv.destinationPositionX, sv.destinationPositionY)
        if (settings.isHorizontalFlipped) {
            transformation.postScale(-1f, 1f, sv.destinationPositionX, sv.destinationPositionY)
        }
        if (withRotation) {
            transformation.postRotate(sv.destinationRotation, sv.destinationPositionX, sv.destinationPositionY)
        }
        transformation.mapRect(dr)
        transformation.recycle()

        sv.recycle()
        return dr
    }

    /**
     * Image-space placement matrix of the sprite (translate to centre, optional mirror, rotate);
     * onDrawLayer concatenates the requested transformation onto it and isInBitmap inverts it.
     */
    protected fun obtainSpriteMatrix(): Transformation {
        val sv = obtainSpriteVector(null)
        val stickerGLMatrix = Transformation.obtain()
        stickerGLMatrix.postTranslate(sv.sourcePositionX, sv.sourcePositionY)
        if (settings.isHorizontalFlipped) {
            stickerGLMatrix.postScale(-1f, 1f, sv.sourcePositionX, sv.sourcePositionY)
        }
        stickerGLMatrix.postRotate(sv.sourceRotation, sv.sourcePositionX, sv.sourcePositionY)
        sv.recycle()
        return stickerGLMatrix
    }

    override fun onRebound() {
        super.onRebound()
        // Resetting these forces a fresh texture: drawing waits again and cachePixelSize -1 makes
        // the next loadBitmapCache start a render.
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1
        render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        //Listen on model changes
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        //Stop listening on model changes
        settings.removeCallback(this)
    }

    /**
     * Handles gestures only in edit mode; every event ends with render() so the preview follows
     * the finger.
     */
    override fun onMotionEvent(event: TransformedMotionEvent) {

        val mark = RecyclerMark.obtain()
        if (settings.isInEditMode()) {
            updateUIElements()
            // The transformations are refreshed on every event because the view transformation may
            // have changed since the previous one.
            startPos.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            formatPos.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            startPadding.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            val sh = snappingHelper

            val spriteRect = obtainSpriteScreenBounds()
            mark.last.alsoRecyclable = spriteRect
            mark.last = spriteRect

            val cropRect = showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtainIn(mark))

            // A checkpoint starts a gesture segment: it records the start state and decides
            // between a padding drag, a centre-fixed edge drag, or a free move, scale and rotate.
            if (event.isCheckpoint) {

                startPos.setRelativeSource(settings.getStickerX(), settings.getStickerY(), settings.stickerSize, settings.getStickerRotation())
                val testElement = boundingBoxUIElement.getTouchedElement(event.screenEvent.getPosition(0))

                if (testElement != null
                        && testElement.id == ScaleBackgroundBoundingBoxUIElement.ELEMENT_ADJUST_BACKGROUND) {
                    isPaddingAdjustmentMotion = true
                    startMotionWithFixedCenterPoint = true

                    // The touched thumb's local position is mapped to screen coordinates and
                    // stored as the padding drag origin.
                    val sv = boundingBoxUIElement.obtainLocalToWorldTransformedVector()
                    sv.setSource(testElement.worldX, testElement.worldY)
                    startPadding.setDestination(sv.destinationPositionX, sv.destinationPositionY)
                    sv.recycle()

                    // The thumb radius is the sprite radius plus the padding, converted with the
                    // same shortening factor as in updateUIElements.
                    startPadding.setRelativeSourceRadiusShortSide(settings.paddingRelativeToImageSmallerSide / paddingThumbShorteningFactor)
                    startPadding.destinationRadius += startPos.destinationRadius
                } else {
                    isPaddingAdjustmentMotion = false
                    startMotionWithFixedCenterPoint = testElement is EdgeUIElement
                }

                if (startMotionWithFixedCenterPoint) {
                    //Keep the sprite center fixed during the motion
                    fixedCenterPointX = startPos.destinationPositionX
                    fixedCenterPointY = startPos.destinationPositionY
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                // Map the start position into the snap system
                val motionDiff = event.screenEvent.obtainTransformDifference()
                mark.last.alsoRecyclable = motionDiff
                mark.last = motionDiff

                val stickerOffset = motionDiff.distance

                startPos.setDestination(
                        sh.mapXToSnapSystem(startPos.destinationPositionX, cropRect, spriteRect),
                        sh.mapYToSnapSystem(startPos.destinationPositionY, cropRect, spriteRect),
                        rotation = sh.mapRotationToSnapSystem(startPos.destinationRotation, stickerOffset))

                sh.reset()
            } else if (event.isRelease) {
                sh.reset()
            } else {

                if (startMotionWithFixedCenterPoint) {
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                if (isPaddingAdjustmentMotion) {
                    val motionDiff = event.screenEvent.obtainTransformDifference()
                    // New thumb radius is the start radius plus how far the fingers moved
                    // orthogonally to the thumb origin; removing the sprite radius and clamping at
                    // 0 leaves the padding, which can never turn negative.
                    val radius = startPadding.destinationRadius + motionDiff.orthogonalDistanceTo(startPadding.destinationPositionX, startPadding.destinationPositionY)

                    formatPos.destinationRadius = (radius - startPos.destinationRadius).butMin(0f)

                    // Multiplying by the shortening factor reverses the division applied on the
                    // checkpoint.
                    settings.paddingRelativeToImageSmallerSide = formatPos.relativeSourceRadiusShortSide * paddingThumbShorteningFactor
                    motionDiff.recycle()
                } else {
                    // Every move starts again from the checkpoint state and applies the whole
                    // difference since then, so errors do not add up between events.
                    formatPos.setDestination(startPos.destinationPositionX, startPos.destinationPositionY, startPos.destinationRadius, startPos.destinationRotation)

                    val motionDiff = event.screenEvent.obtainTransformDifference()
                    mark.last.alsoRecyclable = motionDiff
                    mark.last = motionDiff
                    formatPos.setDestinationPositionOffset(motionDiff.xDiff, motionDiff.yDiff)
                    formatPos.destinationRadius *= motionDiff.scale
                    // Rotation snaps when more than one pointer is down or the centre is fixed.
                    formatPos.destinationRotation = sh.mapRotationFromSnapSystem(
                            formatPos.destinationRotation + motionDiff.angleDiff,
                            motionDiff.distance,
                            event.pointerCount > 1 || startMotionWithFixedCenterPoint)


                    formatPos.setDestinationPosition(
                            sh.mapXFromSnapSystem(formatPos.destinationPositionX, cropRect, spriteRect),
                            sh.mapYFromSnapSystem(formatPos.destinationPositionY, cropRect, spriteRect))
                    // After snapping, the sprite centre is clamped into the visible image region
                    // so it cannot be dragged off the image.
                    formatPos.setDestinationPosition(
                            MathUtils.clamp(formatPos.destinationPositionX, cropRect.left, cropRect.right),
                            MathUtils.clamp(formatPos.destinationPositionY, cropRect.top, cropRect.bottom))


                    settings.setPosition(
                            formatPos.relativeSourcePositionX,
                            formatPos.relativeSourcePositionY,
                            formatPos.sourceRotation,
                            formatPos.relativeSourceRadiusShortSide)
                    // The offset applied by the snapping helper is added to startPos.
                    if (sh.hasOffset()) {
                        startPos.setDestinationPositionOffset(sh.appliedOffsetX, sh.appliedOffsetY)
                    }
                }
            }
        }
        // Frees spriteRect, cropRect and the chained motion difference; the padding branch
        // recycles its own difference directly because it is not chained to the mark.
        mark.recycle()

        render()
    }

    /**
     * Checks if the tap hits the drawn text design.
     *
     * @param event
     * @return Return true if the layer should consume the onTap event.
     */
    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return isInBitmap(event)
    }

    /**
     * Returns always false
     *
     * @return false
     */
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
        // Hit test in sprite-local space: the tap is mapped through the inverse sprite matrix into
        // the origin-centred sprite rect, enlarged by 10 density units so taps just outside the
        // glyphs still count.
        val dsr = obtainSpriteDestinationRect(imageToScreenUITransformation)
        dsr.addMargin(uiDensity * 10)

        val point = event.getPosition(0)
        val stickerUiMatrix = obtainSpriteMatrix()
        val imgMatrixInvert = stickerUiMatrix.obtainInverted()

        imgMatrixInvert.mapPoints(point)
        imgMatrixInvert.recycle()
        val isInDrawn = dsr.contains(point[0], point[1])
        dsr.recycle()
        return isInDrawn
    }

    override fun glSetup(): Boolean {

        // Creates the GL resources; the closing refresh(true) renders the first texture
        // synchronously, and its result reports whether a load was started.
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()

        // 1x1 placeholder, resized when the cache is rendered
        glTexture = GlCanvasTexture(1, 1)

        // Linear filtering and edge clamping for the scaled texture.
        glTexture.setBehave(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE)
        glProgramSticker = GlProgramStickerDraw()
        glProgramSticker.setUseDynamicInput(true)

        glProgramInvertCut = GlProgramTextDesignColorCut()

        glClearScissor = GlClearScissor()

        return refresh(true)
    }

    override fun onDrawLayer(requested: Requested): Unit = with(requested) {
        val disposer = RecyclerMark.obtain()

        // Until the first texture exists, the frame is only flagged incomplete so it is drawn
        // again later.
        if (!isInitialTextureRendered) {
            //Wait until our bitmap loading thread is ready.
            flagAsIncomplete()
        } else {
            //Get the absolutely linear center position
            val stickerGlMatrix = obtainSpriteMatrix()
            //Apply the offset to the position
            stickerGlMatrix.postConcat(transformation)

            val dr = this.region

            val imageToScreenTransformation = transformation

            val imageSourceRect = transformSettings.obtainFitRect(imageToScreenTransformation)
            disposer.last.alsoRecyclable = imageSourceRect
            disposer.last = imageSourceRect

            val outsideOffset = -1f

            // Cut-out rect shrunk by one pixel
            val spriteInnerWithoutPadding = obtainSpriteDestinationRect(imageToScreenTransformation).addMargin(outsideOffset)
            disposer.last.alsoRecyclable = spriteInnerWithoutPadding
            disposer.last = spriteInnerWithoutPadding

            val spriteInner = obtainSpriteBackgroundDestinationRect(imageToScreenTransformation)
            disposer.last.alsoRecyclable = spriteInner
            disposer.last = spriteInner

            val spriteSourceRect = obtainSpriteDestinationRect(imageToScreenTransformation)
            disposer.last.alsoRecyclable = spriteSourceRect
            disposer.last = spriteSourceRect

            glLayerRect.setShape(spriteSourceRect, stickerGlMatrix, dr)
            glLayerRect.setBackgroundTexture(spriteSourceRect, stickerGlMatrix, imageSourceRect)

            glInvertCutRect.setShape(spriteInner, stickerGlMatrix, dr)
            glInvertCutRect.setBackgroundTexture(spriteInner, null, spriteInnerWithoutPadding)

            // The image fit rect expressed relative to the requested region: normalised centre and
            // normalised size. For a region 1000 wide and a fit rect centred at 600 with width
            // 800, outsideLeft is 0.6 and outsideRight is 0.8.
            val outsideLeft = (imageSourceRect.centerX() - dr.left) / dr.width()
            val outsideTop = (imageSourceRect.centerY() - dr.top) / dr.height()

            val outsideRight = imageSourceRect.width() / dr.width()
            val outsideBottom = imageSourceRect.height() / dr.height()

            val lineAspect = dr.width() / dr.height()

            // Inverted designs first draw a colour-filled rect covering sprite plus padding, with
            // the scissor set up from the image fit rect and the region.
            if (settings.isInverted) {
                glClearScissor.set(imageSourceRect, dr).enable()
                val colorInt = settings.color

                glInvertCutRect.enable(glProgramInvertCut)
                // The ARGB colour int becomes 0..1 floats, e.g. 0x80FF0000 gives red 1, green 0,
                // blue 0 and alpha 128/255, about 0.502.
                glProgramInvertCut.setUniformBackground_color(
                        Color.red(colorInt) / 255f,
                        Color.green(colorInt) / 255f,
                        Color.blue(colorInt) / 255f,
                        Color.alpha(colorInt) / 255f)
                glInvertCutRect.draw()
                glInvertCutRect.disable()
                glClearScissor.disable()
            }

            // For final output the cache is reloaded synchronously at the sprite's size in the
            // requested transformation, so the export uses a texture matching the output
            // resolution.
            if (!isPreviewMode) {
                val sr = obtainSpriteDestinationRect(transformation)
                loadBitmapCache((sr.width() * sr.height()).roundToLong(), true)
                sr.recycle()
            }

            // A failed upload marks the frame incomplete and resets isInitialTextureRendered so
            // later frames wait for a new texture.
            if (!glTexture.updateTexture()) {
                flagAsIncomplete()
                isInitialTextureRendered = false
            } else {
                glLayerRect.enable(glProgramSticker)
                glProgramSticker.setUniformImage(glTexture)
                glProgramSticker.setAndroidColorMatrix(settings.getColorMatrix())
                glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)
                glProgramSticker.setUniformOutsideLineAspect(lineAspect)
                glProgramSticker.setUniformOutsideRangeRect(outsideLeft, outsideTop, outsideRight, outsideBottom)
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }

        disposer.recycle()

        // Preview frames request an asynchronous reload after drawing, sized from the sprite on
        // screen.
        if (isPreviewMode) {
            loadBitmapCache()
        }
    }

    override fun setImageRect(imageRect: Rect) {
        this.imageRect.set(imageRect)
        // The shortening factor uses integer division before conversion: 1920x1080 gives 3840 /
        // 1080 = 3, and 800x600 gives 2. A rect with zero width or height makes this integer
        // division throw.
        paddingThumbShorteningFactor = (max(this.imageRect.width(), this.imageRect.height()) * 2 / min(this.imageRect.width(), this.imageRect.height())).toFloat()
    }


    /**
     * Load the sprite cache, in the background unless sync is set.
     */
    protected fun loadBitmapCache(sync: Boolean = false): Boolean {
        // Returns false when a load is already running or the image rect is empty; otherwise true,
        // even if the inner call finds the size change too small to reload.
        if (isCacheLoading || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return false
        }

        val spriteDestinationRect = obtainSpriteBackgroundDestinationRect(imageToScreenUITransformation)
        loadBitmapCache((spriteDestinationRect.width() * spriteDestinationRect.height()).roundToLong(), sync)
        spriteDestinationRect.recycle()
        return true
    }


    /**
     * Check if we need a new cache and start loading the cache thread
     *
     * @param pixelSize The pixel count the sticker will be drawn with.
     * @param sync      if we should wait until the new cache is loaded
     */
    protected fun loadBitmapCache(pixelSize: Long, sync: Boolean = false) {
        // The requested pixel count is clamped into [CACHE_THRESHOLD, screen pixels]; on a
        // 1080x1920 screen a request of 5000 becomes 16384 and one of 5000000 becomes 2073600.
        var heightPixels = pixelSize
        if (heightPixels < CACHE_THRESHOLD) {
            heightPixels = CACHE_THRESHOLD.toLong()
        }
        if (heightPixels > screenHeight * screenWidth) {
            heightPixels = (screenHeight * screenWidth).toLong()
        }
        if (heightPixels > maxCachePixelSize) {
            heightPixels = maxCachePixelSize
        }

        // No load can start before glSetup has created the texture.
        if (isCacheLoading || !this::glTexture.isInitialized) {
            return
        }
        // The threshold is the pixel count of a one-pixel ring around the current texture (2w + 2h
        // + 4), but at least CACHE_THRESHOLD; for a 1000x500 texture the ring is 3004, so 16384
        // applies.
        var cacheThreshold = (glTexture.textureWidth + 2) * (glTexture.textureHeight + 2) - glTexture.textureWidth * glTexture.textureHeight

        if (cacheThreshold < CACHE_THRESHOLD) {
            cacheThreshold = CACHE_THRESHOLD
        }
        // Reload only when no cache exists or the size changed by at least the threshold, e.g.
        // cached 100000 and requested 110000 differ by 10000, which is below 16384, so nothing
        // reloads.
        if (cachePixelSize < 0 || Math.abs(heightPixels - cachePixelSize) >= cacheThreshold) {
            // The flags are set before the task starts so that further calls return early until
            // onPostExecute clears them.
            isCacheLoading = true
            loadCachePixelSize = heightPixels
            cachePixelSize = loadCachePixelSize
            if (sync) {
                loadPictureCacheTask.run()
            } else {
                loadPictureCacheTask.invoke()
            }
        }
    }

    /**
     * Draws the complete design at the top-left of fullRange with width fullRange.width(), using
     * the current colour and invert setting.
     */
    fun drawStickerSlice(canvas: Canvas, region: RectF, fullRange: RectF) {
        canvas.save()
        canvas.translate(fullRange.left, fullRange.top)
        textDesignRenderer.drawToCanvas(canvas, fullRange.width(), settings.color, settings.isInverted)
        canvas.restore()
    }

    /**
     * Content changes (config, colour, invert, seed, text, revert) call refresh to re-lay out and
     * re-render the texture; placement, edit mode, position, padding and colour filter only need a
     * redraw because matrix, padding and colour matrix are applied at draw time.
     */
    override fun onStateChangeEvent(event: String) {
        when (event) {
            "TextDesignLayerSettings.CONFIG" -> {
                this.refresh()
            }
            "TextDesignLayerSettings.PLACEMENT_INVALID" -> {
                render()
            }
            "TextDesignLayerSettings.COLOR" -> {
                this.refresh()
            }
            "TextDesignLayerSettings.EDIT_MODE" -> {
                render()
            }
            "TextDesignLayerSettings.INVERT" -> {
                this.refresh()
            }
            "TextDesignLayerSettings.POSITION" -> {
                render()
            }
            "TextDesignLayerSettings.PADDING" -> {
                render()
            }
            "TextDesignLayerSettings.COLOR_FILTER" -> {
                render()
            }
            "TextDesignLayerSettings.SEED" -> {
                this.refresh()
            }
            "TextDesignLayerSettings.TEXT" -> {
                this.refresh()
            }
            "TextDesignLayerSettings.STATE_REVERTED" -> {
                this.refresh()
                render()
            }
        }
    }

    /**
     * Stop the current rendering and refresh the sticker.
     *
     * @param sync if false and a cache is currently loading, the refresh is deferred until loading is done
     * @return State if the refresh could be done
     */
    protected fun refresh(sync: Boolean = true): Boolean {
        // With sync false and a load running, the refresh is only remembered in wantRefresh. With
        // the default sync true, needLayouting and cachePixelSize -1 are still set, but while a
        // load is running loadBitmapCache returns false and no new render starts.
        if (isCacheLoading && !sync) {
            wantRefresh = true
            return false
        }
        needLayouting = true
        cachePixelSize = -1
        return loadBitmapCache(true)
    }


    companion object {

        /**
         * CACHE_THRESHOLD is both the smallest cache pixel count and the smallest change that
         * triggers a reload; MAXIMUM_TEXTURE_SIZE caps each texture side.
         */
        private const val CACHE_THRESHOLD = 16 * 1024
        private const val MAXIMUM_TEXTURE_SIZE = 2048

        /**
         * Passed to the sticker program on every frame as the outside-line colour.
         */
        @JvmField
        var OUTSIDE_COLOR_RGBA = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)
        @JvmField
        var PADDING_THUMB_OFFSET_IN_DP = 5f

        /**
         * These snapping values are read once, when a layer's SnappingHelper is constructed, so
         * changing them affects only layers created afterwards.
         */
        @JvmField
        var SNAP_RANGE_IN_DP = 10f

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
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * Defaults to the same array instance as the 45-degree snap points.
         */
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
    }

    /**
     * Default used until setImageRect runs; property initializers execute in declaration order, so
     * this one is assigned after the init block has already run.
     */
    private var paddingThumbShorteningFactor = 2f

    /**
     * Renders the text design into glTexture; run executes on the calling thread for synchronous
     * loads, and loadBitmapCache uses invoke for background loads.
     */
    private inner class LoadPictureCacheTask : ThreadUtils.ReplaceThreadRunnable(renderTaskID) {

        private val lock = ReentrantLock()

        private lateinit var text: String
        private lateinit var textDesign: TextDesign

        @Synchronized
        override fun run() {
            lock.lock()
            try {
                // Text and config are read once at the start so a single render uses one
                // consistent snapshot.
                text = settings.text
                textDesign = settings.stickerConfig
                renderTexture()

            } catch (ignored: Exception) {
                // Render exceptions are printed and swallowed; the finally block still calls
                // onPostExecute, so isCacheLoading is always cleared.
                ignored.printStackTrace()
            } finally {
                onPostExecute()
            }
            lock.unlock()
        }

        private fun renderTexture() {
            val maxPixelCount = Math.rint((loadCachePixelSize * memoryScaleDown).toDouble()).toFloat().toDouble()

            if (needLayouting || !textDesignRenderer.getHasLayout()) {
                textDesignRenderer.createLayout(textDesign, text, settings.seed)
                needLayouting = false
            }

            val aspect = textDesignRenderer.calculateAspect()

            // Splits the pixel budget by the design's aspect, e.g. aspect 2 with 100000 pixels
            // gives width round(sqrt(200000)) = 447 and height round(223.5) = 224.
            var textureWidth = Math.sqrt(aspect * maxPixelCount).roundToInt().butMin(1)
            var textureHeight = (textureWidth / aspect).roundToInt()

            // Caps keep the aspect: aspect 4 with 20000000 pixels gives width 8944, capped to
            // 2048, and height 512.
            if (textureWidth > MAXIMUM_TEXTURE_SIZE) {
                textureWidth = MAXIMUM_TEXTURE_SIZE
                textureHeight = (textureWidth / aspect).roundToInt()
            }
            if (textureHeight > MAXIMUM_TEXTURE_SIZE) {
                textureHeight = MAXIMUM_TEXTURE_SIZE
                textureWidth = (textureHeight * aspect).roundToInt()
            }

            if (textureWidth < 1 || textureHeight < 1) {
                flagAsIncomplete()
                return
            }

            // The texture is resized before locking, so the canvas below has the new size.
            glTexture.setSize(textureWidth, textureHeight)

            var isRendered = false
            val canvas = glTexture.lockCanvas()
            if (canvas != null) {
                try {
                    // The canvas is cleared to transparent first, so the previous rendering cannot
                    // show through.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    // setSourceSize runs before drawing so spriteWidth, spriteHeight and the
                    // stored aspect match the new texture.
                    setSourceSize(textureWidth, textureHeight)
                    textDesignRenderer.drawToCanvas(canvas, textureWidth.toFloat(), settings.color, settings.isInverted)
                } finally {
                    glTexture.unlock()
                }
                isRendered = true
            }

            if (!isRendered) {
                flagAsIncomplete()
            }

            isInitialTextureRendered = true
        }

        /**
         * Clears the loading flag, then lets the main-thread task place the sprite and perform any
         * deferred refresh, and requests a redraw with the new texture.
         */
        internal fun onPostExecute() {
            isCacheLoading = false
            setImageDimensionTask.invoke()
            render()
        }
    }
}
