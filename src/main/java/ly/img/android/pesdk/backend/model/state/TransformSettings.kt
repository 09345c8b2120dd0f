/*
 * Holds the crop, rotation and flip state of one singleton editor layer and turns it into pixel
 * rectangles for rendering and the crop UI. The crop is stored relative to the image (0..1 on each
 * axis). Rotation is split into a 90° orientation step plus a free offset. Absolute crop rects are
 * derived against the source image rect, reshaped to the chosen aspect, limited to fit inside the
 * rotated image, and cached until any input changes. Mutators invalidate that cache and dispatch
 * Event names. The image rect must match the loaded source, which onImageRectChanged ensures,
 * before derived rects are meaningful.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.roundToInt

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * State is kept in ValueImp delegates so the base settings machinery can save and revert it, while
 * locks and a cache sit alongside for derived geometry.
 */
open class TransformSettings : LayerListSettings.LayerSettings {

    /**
     * Rebuilds the values from the parcel through the base class, then announces a crop change so
     * listeners recompute from the restored rect.
     */
    protected constructor(`in`: Parcel) : super(`in`) {
        dispatchEvent(Event.CROP_RECT)
    }
    /**
     * Orientation step in degrees; setRotation and the orientationRotation setter keep it a
     * multiple of 90, and rotation adds orientationOffset to it.
     */
    protected var orientationRotationValue by ValueImp(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf()
    )
    private var aspect by ValueImp<CropAspectAsset?>(null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf())
    /**
     * -1.0 is the "no ratio" marker; aspectRation then falls back to the source image aspect.
     */
    private var aspectRationValue by ValueImp(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf())
    private var horizontalFlippedValue by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
    private var hasFixedAspect by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
    /**
     * Free rotation beyond the orientation step, e.g. a total of 100° is stored as 90 plus 10.
     */
    private var orientationOffset by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
    /**
     * Crop in image-relative units, (0,0,1,1) being the whole image; CLONE_REVERT is used because
     * setters mutate this object in place.
     */
    private var currentRelativeCropRect:RelativeRectFast by ValueImp(RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0), RelativeRectFast::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf())
    /**
     * Smallest relative edge allowed, set in onImageRectChanged so the short image side keeps at
     * least 64 px, e.g. 64 / 480 ≈ 0.133 for a 640×480 source.
     */
    private var minRelativeSize = 0.0
    /**
     * Last absolute crop rect from getCropRect; it is only reused while isCropRectCacheValid is
     * true and it is non-empty.
     */
    private val cropRectCache = MultiRect.permanent(0f, 0f, 0f, 0f)
    /**
     * Cleared by every change to crop, rotation, flip, aspect, image size or a revert.
     */
    private val isCropRectCacheValid = AtomicBoolean(false)

    var cropMaskColor by ValueImp(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
        private set
    var isCropMaskEnabled by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
        private set
    var cropMaskCornerRadius by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
        private set
    var shouldExportWithCropMask by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())
        private set

    public constructor() {
        dispatchEvent(Event.CROP_RECT)
    }
/*
  get imageRect
 */
    private val imageRect = Rect()
    /**
     * imageLock guards imageRect, transformLock guards the rotation pair, and cropCacheLock guards
     * the cache; all three are fair locks.
     */
    private val imageLock = ReentrantReadWriteLock(true)
    private val transformLock = ReentrantReadWriteLock(true)
    private val cropCacheLock = ReentrantReadWriteLock(true)
    /**
     * Fills imageRect from LoadState's source size the first time it is found empty; later calls
     * return the same shared Rect.
     */
    private fun getImageRect(): Rect {
        if (imageRect.isEmpty) {
            imageLock.write {
                val editorLoadSettings = getStateModel(LoadState::class.java)
                val imageSize = editorLoadSettings.sourceSize
                imageRect.set(0, 0, imageSize.width, imageSize.height)
            }
        }
        return imageRect
    }

    /**
     * Gets the crop aspect config.
     * If no aspect is set, the asset closest to the current crop is chosen.
     *

     * @return the crop aspect config object
     * *
     * @see CropAspectAsset
     */
    val aspectConfig: CropAspectAsset
        get() {
            // Without a stored aspect, the aspect is derived from the current crop size, falling
            // back to the source size for an edge of 1 px or less. In the nearest-ratio search, a
            // free-crop asset ends the loop as soon as it is reached. Otherwise the smallest ratio
            // difference wins, e.g. a 1600×900 crop (1.778) picks a 16:9 asset over 4:3 (1.333).
            // The derived asset is returned without being stored.
            var aspect = this.aspect
            if (aspect == null) { // Fetch default aspect
                val config = getStateModel(AssetConfig::class.java)
                val renderState = getStateModel(LoadState::class.java)
                val cropRect = currentRelativeCropRect.getMultiRect(MultiRect.obtain(), getImageRect())

                var imageWidth = renderState.sourceSize.width.toFloat()
                var imageHeight = renderState.sourceSize.height.toFloat()
                if (cropRect.width > 1) {
                    imageWidth = cropRect.width
                }
                if (cropRect.height > 1) {
                    imageHeight = cropRect.height
                }
                cropRect.recycle()
                // A zero edge would make the ratio undefined, so free crop is returned instead.
                if (imageHeight == 0f || imageWidth == 0f) {
                    return CropAspectAsset.FREE_CROP
                }

                // setForceCrop either sets both forced assets or leaves both null, so only
                // forcePortraitCrop needs checking; a square crop (ratio 1) takes the portrait
                // asset.
                if (forcePortraitCrop == null) {
                    val imageRation = imageWidth / imageHeight
                    var minAspectDiff = Float.MAX_VALUE

                    for (searchAspect in config.getAssetMap(CropAspectAsset::class.java)) {
                        val aspectDiff = Math.abs(searchAspect.aspect.toFloat() - imageRation)
                        if (searchAspect.isFreeCrop) {
                            aspect = searchAspect
                            break
                        }
                        if (minAspectDiff > aspectDiff) {
                            aspect = searchAspect
                            minAspectDiff = aspectDiff
                        }

                    }
                } else {
                    aspect = (if ((imageWidth / imageHeight) > 1) forceLandscapeCrop else forcePortraitCrop)
                }
                // Reached when the asset map held nothing to match, or the forced asset is null.
                if (aspect == null) {
                    throw IllegalArgumentException("No CropAspectAsset found, please define one.")
                }
            }

            return aspect!!
        }
    private var forcePortraitCrop: CropAspectAsset? by ValueImp<CropAspectAsset?>(null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf())
    private var forceLandscapeCrop: CropAspectAsset? by ValueImp<CropAspectAsset?>(null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf())

    val isHorizontalFlipped: Boolean
        get() = horizontalFlippedValue

    /**
     * The +360 keeps small negative sums positive, e.g. 0 + (-10) + 360 = 350.
     */
    val rotation: Float
        get() = transformLock.read {
            (orientationRotationValue + orientationOffset + 360) % 360.0f
        }
    val orientationOffsetRotation: Float
        get() = orientationOffset

    private val limitTransform = Transformation.permanent()

    override fun getScaleDownFactor(): Float {
        return DOWN_SCALE_FACTOR_IN_CROP_MODE
    }

    //region HISTORY
    override fun revertState(saveState: Settings.SaveState) {
        // The cached crop rect is not part of the saved state, so it is marked stale after values
        // are restored.
        super.revertState(saveState)
        isCropRectCacheValid.set(false)
    }
    //endregion

    //region REFLECTION
    override fun getLayerToolId(): String {
        return "imgly_tool_transform"
    }
    //endregion

    //region FIT RECT
    private val translateAllocation = RectF()
    //endregion

    override fun hasNonDefaults(): Boolean {
        // The offset gets a 0.001° tolerance, and any chosen aspect other than free crop counts as
        // a change even over the full image.
        return (!currentRelativeCropRect.similarValues(0.0, 0.0, 1.0, 1.0)
                || abs(orientationOffset) > 0.001f
                || ((aspect != null && !aspect!!.isFreeCrop) ||
                (orientationRotationValue != 0 || horizontalFlippedValue)))
    }

    override fun isAllowedWithLicensed(): Boolean {
        return hasFeature(Feature.TRANSFORM)
    }

    override fun layerCanvasMode(): Int? {
        return 48
    }

    override fun createLayer(): TransformUILayer {
        return TransformUILayer(settingsHandler)
    }

    override fun isSingleton(): Boolean {
        return true
    }

    @Deprecated("")
    override fun bringToFront() {
        // Intentionally empty
    }

    /**
     * Only the value and the cache flag change here; the crop rect itself is untouched.
     */
    fun setHorizontalFlipped(isHorizontalFlipped: Boolean) {
        horizontalFlippedValue = isHorizontalFlipped
        isCropRectCacheValid.set(false)
        dispatchEvent(Event.HORIZONTAL_FLIP)
    }

    /**
     * Rotates about the crop center, then mirrors about the same center when flipped. The crop
     * rect is recycled here and the caller receives the obtained Transformation.
     */
    fun obtainImageTransformation(): Transformation {
        val cropRect = obtainCropRect()
        val cX = cropRect.centerX()
        val cY = cropRect.centerY()
        cropRect.recycle()

        return Transformation.obtain().apply {
            setRotate(rotation, cX, cY)
            if (isHorizontalFlipped) {
                postScale(-1f, 1f, cX, cY)
            }
        }
    }

    /**
     * Splits an angle into the nearest 90° step plus a remainder. For example, 225 → 2.5 → 3 → 270
     * with offset -45, and 400 → 40 % 360 → 0 with offset 400, which rotation reports as 40. It
     * writes the step directly, so the crop width/height swap in the orientationRotation setter is
     * not run.
     */
    fun setRotation(rotation: Float) {
        transformLock.write {
            val factor = (rotation % 360) / 90.0
            orientationRotationValue = (factor.roundToInt()) * 90

            orientationOffset = rotation - orientationRotationValue

            isCropRectCacheValid.set(false)
        }

        dispatchEvent(Event.ROTATION)
    }

    /**
     * Changes only the fine angle, leaving the 90° step as is.
     */
    fun setOrientationOffsetRotation(rotation: Float) {
        transformLock.write {
            orientationOffset = rotation
            isCropRectCacheValid.set(false)
        }
        dispatchEvent(Event.ROTATION)
        dispatchEvent(Event.ORIENTATION_OFFSET)
    }


    /**
     * The image rect is updated first under the write lock so that aspectConfig, called next,
     * measures against the new size. The aspect is re-applied and the minimum crop size recomputed
     * before saveInitState is called.
     */
    fun onImageRectChanged(loadState: LoadState) {
        val sourceSize = loadState.sourceSize
        imageLock.write {
            getImageRect().set(0, 0, sourceSize.width, sourceSize.height)

            isCropRectCacheValid.set(false)
        }

        setAspect(aspectConfig)


        minRelativeSize = (64.0 / Math.min(sourceSize.width, sourceSize.height)).butMax(1.0)
        saveInitState()
    }

    /**
     * An unknown id is logged and replaced by the other side's asset; if both ids are unknown,
     * both stay null and aspectConfig uses the nearest-ratio search.
     */
    fun setForceCrop(landscapeId: String, portraitId: String) {
        val config = getSettingsModel(AssetConfig::class.java)

        forcePortraitCrop = config.getAssetById(CropAspectAsset::class.java, portraitId)
        forceLandscapeCrop = config.getAssetById(CropAspectAsset::class.java, landscapeId)


        if (forceLandscapeCrop == null) {
            Log.e("PESDK", "Can't find aspect asset with id:" + landscapeId)
            forceLandscapeCrop = forcePortraitCrop
        }
        if (forcePortraitCrop == null) {
            Log.e("PESDK", "Can't find aspect asset with id:" + portraitId)
            forcePortraitCrop = forceLandscapeCrop
        }
    }

    /**
     * Rotation is reset before the crop, then the mask flags are cleared.
     */
    fun resetAll() {
        resetRotation()
        resetCrop()
        isCropMaskEnabled = false
        shouldExportWithCropMask = false
    }

    /**
     * setRotation(0) already zeroes the stored step, so the assignment below takes the no-swap
     * branch and only dispatches orientation events.
     */
    fun resetRotation() {
        setRotation(0.0f)
        setHorizontalFlipped(false)
        orientationRotation = 0
    }

    /**
     * Assigns a fresh full-image rect rather than mutating the current one, and leaves aspect null
     * so aspectConfig derives it again.
     */
    fun resetCrop() {
        aspect = null
        aspectRationValue = -1.0
        hasFixedAspect = false
        currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
        isCropRectCacheValid.set(false)
        dispatchEvent(Event.ASPECT)

        dispatchEvent(Event.CROP_RECT)
    }

    /**
     * A free-crop asset leaves aspectRationValue unchanged. The mask color, radius and flags are
     * copied from the asset. The cache is invalidated so the next getCropRect reshapes the crop to
     * the new ratio. Returns this for chaining.
     */
    fun setAspect(aspect: CropAspectAsset): TransformSettings {

        this.aspect = aspect
        if (aspect.isFreeCrop) {
            hasFixedAspect = false
        } else {
            hasFixedAspect = true
            aspect.aspect?.let {
                aspectRationValue = it.toDouble()
            } ?: Unit.let { aspectRationValue = -1.0 }
        }
        isCropRectCacheValid.set(false)

        cropMaskColor = aspect.getCropMaskColor()
        cropMaskCornerRadius = aspect.getCropMaskCornerRadius()
        shouldExportWithCropMask = aspect.shouldExportCropMask()
        isCropMaskEnabled = aspect.isMaskedCrop

        dispatchEvent(Event.ASPECT)
        return this
    }

    fun flipHorizontal() {
        setHorizontalFlipped(!isHorizontalFlipped)
    }

    /**
     * A 180° turn plus a horizontal mirror equals a vertical mirror; the current offset is kept,
     * e.g. 30 → setRotation(210) → step 180, offset 30.
     */
    fun flipVertical() {
        setRotation(rotation + 180)
        setHorizontalFlipped(!isHorizontalFlipped)
    }

    fun notifyCropChanged() {
        dispatchEvent(Event.CROP_RECT)
    }


    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
    }

    fun hasFixedAspect(): Boolean = hasFixedAspect

    /**
     * When flipped, the step runs in the opposite direction so that the picture as shown still
     * turns clockwise; any value outside the table maps to 0.
     */
    fun changeOrientationCW() {

        val newOrientationRotation: Int

        val currentOrientation = orientationRotation

        if (isHorizontalFlipped) {
            newOrientationRotation = when (currentOrientation) {
                0 -> 270
                90 -> 0
                180 -> 90
                270 -> 180
                else -> 0
            }
        } else {
            newOrientationRotation = when (currentOrientation) {
                0 -> 90
                90 -> 180
                180 -> 270
                else -> 0
            }
        }
        orientationRotation = newOrientationRotation
    }

    /**
     * Mirror of changeOrientationCW: when flipped, the step runs clockwise.
     */
    fun changeOrientationCCW() {

        var newOrientationRotation = 0

        val currentOrientation = orientationRotation

        if (isHorizontalFlipped) {
            newOrientationRotation = when (currentOrientation) {
                0 -> 90
                90 -> 180
                180 -> 270
                else -> 0
            }
        } else {
            newOrientationRotation = when (currentOrientation) {
                0 -> 270
                90 -> 0
                180 -> 90
                270 -> 180
                else -> 0
            }
        }
        orientationRotation = newOrientationRotation
    }

    /**
     * Switching between 0/180 and 90/270 swaps the crop's width and height around its center. For
     * example, 400×300 centered at (500,400) becomes (350,200,650,600), i.e. 300×400.
     */
    var orientationRotation: Int
        get() = orientationRotationValue
        set(orientationRotation) {
            val is90DegreeSwitch = orientationRotationValue % 180 != orientationRotation % 180

            if (is90DegreeSwitch) {
                val cropRect = obtainCropRect()
                cropRect.set(
                    cropRect.centerX() - cropRect.height() / 2f,
                    cropRect.centerY() - cropRect.width() / 2f,
                    cropRect.centerX() + cropRect.height() / 2f,
                    cropRect.centerY() + cropRect.width() / 2f)

                // With free crop the swapped rect is applied directly and the ratio inverted. The
                // -1.0 marker survives this, since 1 / -1.0 = -1.0.
                if (!hasFixedAspect) {
                    setCropRect(cropRect)
                    aspectRationValue = 1 / aspectRationValue
                    orientationRotationValue = orientationRotation
                    isCropRectCacheValid.set(false)
                    dispatchEvent(Event.ROTATION)
                    dispatchEvent(Event.ORIENTATION)
                    dispatchEvent(Event.CROP_RECT_TRANSLATE)

                } else {
                    // A fixed aspect needs an asset with the inverse ratio within 0.01; the loop
                    // does not stop, so the last match wins. If none matches, only the rotation
                    // changes and the aspect and crop rect are left as they were.
                    var hasFoundRotatedCrop = false
                    val rationOfInterest = 1 / aspectRationValue
                    val config: AssetConfig = getSettingsModel(AssetConfig::class.java)

                    config.getAssetMap(CropAspectAsset::class.java).forEach {
                        val aspectDiff = Math.abs(it.aspect.toDouble() - rationOfInterest)
                        if (aspectDiff < 0.01) {
                            aspect = it
                            aspectRationValue = it.aspect.toDouble()
                            hasFoundRotatedCrop = true
                        }
                    }
                    orientationRotationValue = orientationRotation
                    dispatchEvent(Event.ROTATION)
                    dispatchEvent(Event.ORIENTATION)
                    if (hasFoundRotatedCrop) {
                        setCropRect(cropRect)
                        isCropRectCacheValid.set(false)

                        dispatchEvent(Event.CROP_RECT_TRANSLATE)
                        dispatchEvent(Event.ASPECT)
                    }
                }

                // The rect came from obtainCropRect, so it goes back to the pool in both branches.
                cropRect.recycle()
            } else {
                orientationRotationValue = orientationRotation
                isCropRectCacheValid.set(false)
                dispatchEvent(Event.ROTATION)
                dispatchEvent(Event.ORIENTATION)
            }
        }

    /**
     * Clamps the crop against the given image rect and writes the result back into the shared
     * current rect through the setter, so the minimum size and the translate event apply. The
     * returned object is that shared instance.
     */
    fun getRelativeCropRectInLimits(imageRect: Rect): RelativeRectFast {

        val rect = MultiRect.obtain()
        val dummy = getCropRect(rect, imageRect)

        val relativeLimitedRect = currentRelativeCropRect
        relativeLimitedRect.set(imageRect, dummy)
        relativeCropRect = relativeLimitedRect

        dummy.recycle()
        isCropRectCacheValid.set(false)

        return relativeLimitedRect
    }

    /**
     * Maps a screen rect back through the inverse view transformation (rotation excluded) into
     * image pixels, then stores it relative to the image with the current source aspect.
     */
    fun setFitRect(transformation: Transformation, screenRect: MultiRect) {
        translateAllocation.set(screenRect)

        transformation.obtainInverted().let {
            it.mapRectWithoutRotation(translateAllocation, false)
            it.recycle()
        }

        // A new rect: a locked (unlicensed) value must not change in place.
        val newRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, currentRelativeCropRect.sourceAspect)
        imageLock.read {
            newRect.set(getImageRect(), translateAllocation)
        }
        relativeCropRect = newRect
    }

    /**
     * Gives the clamped crop rect mapped through the image transformation, without rotation.
     */
    fun getFitRect(cropRect: MultiRect): MultiRect {
        val transformation = obtainImageTransformation()
        imageLock.read {
            return getFitRect(cropRect, transformation, getImageRect())
        }
    }

    /**
     * Returns an obtained rect that the caller owns.
     */
    fun obtainFitRect(transformation: Transformation): MultiRect {
        imageLock.read {
            return getFitRect(MultiRect.obtain(), transformation, getImageRect())
        }
    }

    fun getFitRect(cropRect: MultiRect, transformation: Transformation): MultiRect {
        imageLock.read {
            return getFitRect(cropRect, transformation, getImageRect())
        }
    }

    /**
     * Does the work for the other overloads: it takes the uncached clamped crop and maps it
     * through the transformation without rotation.
     */
    fun getFitRect(cropRect: MultiRect, transformation: Transformation, imageRect: Rect): MultiRect {
        getCropRect(cropRect, imageRect)
        transformation.mapRectWithoutRotation(cropRect, false)
        return cropRect
    }

    /**
     * Callers in this class recycle the returned rect after use.
     */
    fun obtainCropRect(): MultiRect {
        return getCropRect(MultiRect.obtain())
    }

    /**
     * Double-checked cache. The read lock serves valid, non-empty data. Under the write lock,
     * compareAndSet marks the cache valid before recomputing, so a second writer waiting on the
     * lock copies the fresh result instead of recomputing it. An empty cache always forces a
     * recompute.
     */
    fun getCropRect(multiRect: MultiRect): MultiRect {
        cropCacheLock.read {
            if (isCropRectCacheValid.get() && !cropRectCache.isEmpty()) {
                multiRect.set(cropRectCache)
                return multiRect
            }
        }

        cropCacheLock.write {
            if (isCropRectCacheValid.compareAndSet(false, true) || cropRectCache.isEmpty()) {
                imageLock.read {
                    cropRectCache.set(getCropRect(multiRect, getImageRect()))
                }
            } else {
                multiRect.set(cropRectCache)
            }
        }

        return multiRect
    }

    /**
     * Uncached path: relative rect to pixels, then aspect, size and position limits.
     */
    fun getCropRect(multiRect: MultiRect, imageRect: Rect): MultiRect {
        currentRelativeCropRect.getMultiRect(multiRect, imageRect)

        checkCropRectLimits(multiRect, imageRect)

        return multiRect
    }

    /**
     * Mutates the shared relative rect, then reassigns it so the setter applies the minimum size,
     * clears the cache and dispatches.
     */
    fun setCropRect(cropRect: MultiRect) {
        val relativeRect = currentRelativeCropRect
        imageLock.read {
            relativeRect.set(getImageRect(), cropRect)
        }
        relativeCropRect = relativeRect
    }

    /**
     * Same as above, but against a caller-supplied image rect instead of the cached one.
     */
    fun setCropRect(cropRect: MultiRect, imageRect: Rect) {
        val relativeRect = currentRelativeCropRect
        imageLock.read {
            relativeRect.set(imageRect, cropRect)
        }
        relativeCropRect = relativeRect
    }

    /**
     * True when a fixed aspect is active and the current crop ratio is off by more than 0.01. For
     * example, a 16:9 asset (1.778) with a 1000×1000 crop differs by 0.778.
     */
    fun needForceCrop(): Boolean {
        val forceCropModeAspect = aspect ?: aspectConfig

        val avoidZoom = obtainCropRect()
        val minAspectDiff: Float
        imageLock.read {
            val w = avoidZoom.width()
            val h = avoidZoom.height()

            minAspectDiff = Math.abs(
                forceCropModeAspect.aspect.toFloat() - w / h)
        }
        avoidZoom.recycle()

        return !forceCropModeAspect.isFreeCrop && minAspectDiff > 0.01
    }

    /**
     * Grows a too-small rect to the minimum around its center while keeping its ratio. ww and wh
     * are half-sizes, e.g. min 0.1 and a 0.05×0.025 rect (ratio 2) become 0.2×0.1. The passed rect
     * is modified in place.
     */
    var relativeCropRect: RelativeRectFast
        @Deprecated("")
        get() = currentRelativeCropRect
        set(cropRect) {
            if (cropRect.width() < minRelativeSize || cropRect.height() < minRelativeSize) {
                val aspectRation = cropRect.width() / cropRect.height()

                var ww: Double
                var wh: Double
                if (aspectRation > 1) {
                    ww = minRelativeSize * aspectRation / 2.0
                    wh = minRelativeSize / 2.0
                } else {
                    ww = minRelativeSize / 2.0
                    wh = minRelativeSize / aspectRation / 2.0
                }
                cropRect.set(
                    cropRect.centerX() - ww,
                    cropRect.centerY() - wh,
                    cropRect.centerX() + ww,
                    cropRect.centerY() + wh)
            }
            currentRelativeCropRect = cropRect
            isCropRectCacheValid.set(false)

            dispatchEvent(Event.CROP_RECT_TRANSLATE)
        }

    /**
     * Works in three steps. First, one edge is shrunk to the fixed aspect, e.g. 400×400 with ratio
     * 1.5 becomes 400×266.7. Second, the rect is shrunk to the largest size that fits the image
     * when rotated. Third, the rect is moved so that its rotated bounds stay inside the image.
     */
    private fun checkCropRectLimits(cropRect: MultiRect, imageRect: Rect) {
        var isSizeChanged = false

        var withDouble = cropRect.width().toDouble()
        var heightDouble = cropRect.height().toDouble()
        var aspectRation = withDouble / heightDouble

        val cropAspectAsset = aspectConfig
        if (!cropAspectAsset.isFreeCrop) {
            val fixedAspectRation = cropAspectAsset.aspect.toDouble()

            if (aspectRation != fixedAspectRation) {
                if (fixedAspectRation >= aspectRation) {
                    heightDouble = withDouble / fixedAspectRation
                    isSizeChanged = true
                } else if (fixedAspectRation < aspectRation) {
                    withDouble = heightDouble * fixedAspectRation
                    isSizeChanged = true
                }
                aspectRation = fixedAspectRation
            }
        }

        // limitTransform is a shared field that is rotated about the crop center for each call.
        val limitRect = MultiRect.obtain(cropRect)
        limitTransform.setRotate(rotation, cropRect.centerX(), cropRect.centerY())
        limitTransform.mapRectInside(limitRect, imageRect, true)

        val maxWidth = limitRect.width().toDouble()
        val maxHeight = limitRect.height().toDouble()
        val maxSizeAspect = maxWidth / maxHeight

        // The wider of the two ratios decides which edge binds, e.g. with a max of 800×600 (1.333)
        // a 1000-wide rect at 1.778 becomes 800×450.
        if (aspectRation >= maxSizeAspect && withDouble > maxWidth) {
            withDouble = maxWidth
            heightDouble = maxWidth / aspectRation
            isSizeChanged = true
        } else if (aspectRation <= maxSizeAspect && heightDouble > maxHeight) {
            heightDouble = maxHeight
            withDouble = maxHeight * aspectRation
            isSizeChanged = true
        }

        if (isSizeChanged) {
            cropRect.set(
                (cropRect.centerX() - withDouble / 2.0).toFloat(),
                (cropRect.centerY() - heightDouble / 2.0).toFloat(),
                (cropRect.centerX() + withDouble / 2.0).toFloat(),
                (cropRect.centerY() + heightDouble / 2.0).toFloat())

        }
        // Only the center is adjusted from here on, using the rotated bounds limited to the image,
        // so size and ratio stay fixed.
        limitRect.set(cropRect)

        limitTransform.setRotate(rotation, limitRect.centerX(), limitRect.centerY())
        limitTransform.mapRect(limitRect)
        limitRect.setLimits(imageRect)
        cropRect.setCenter(limitRect.centerX(), limitRect.centerY())


        limitRect.recycle()

    }

    /**
     * Returns the stored ratio unless it is the -1.0 marker, in which case the source image's
     * width/height ratio is used.
     */
    val aspectRation: Double
        get() = if (aspectRationValue != -1.0) aspectRationValue else {
            val loadSettings = getStateModel(LoadState::class.java)
            val sourceSize = loadSettings.sourceSize
            sourceSize.aspect.toDouble()
        }

    /**
     * Each event name is the class name plus a suffix, which keeps them distinct from other
     * settings' events.
     */
    object Event {
        private const val CLASS = "TransformSettings"
        const val HORIZONTAL_FLIP = CLASS + ".HORIZONTAL_FLIP"
        const val STATE_REVERTED = CLASS + ".STATE_REVERTED"
        const val ASPECT = CLASS + ".ASPECT"
        const val ROTATION = CLASS + ".ROTATION"
        const val ORIENTATION = CLASS + ".ORIENTATION"
        const val ORIENTATION_OFFSET = CLASS + ".ORIENTATION_OFFSET"
        const val TRANSFORMATION = CLASS + ".TRANSFORMATION"
        const val CROP_RECT = CLASS + ".CROP_RECT"
        const val CROP_RECT_TRANSLATE = CLASS + ".CROP_RECT_TRANSLATE"
    }

    companion object {
        @JvmField
        var DOWN_SCALE_FACTOR_IN_CROP_MODE = 1.25f
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings?> = object : Parcelable.Creator<TransformSettings?> {
            override fun createFromParcel(source: Parcel): TransformSettings? {
                return TransformSettings(source)
            }

            override fun newArray(size: Int): Array<TransformSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
