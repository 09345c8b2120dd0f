/*
 * Holds the editable state of one text-design layer: design config, text, position, size,
 * rotation, mirroring, padding, colours and a random seed. Most values live in ImglySettings.Value
 * delegates read and written through private or public properties, and the public setters follow
 * each write with dispatchEvent so listeners learn what changed. Changes that move or resize the
 * layer also dispatch PLACEMENT_INVALID. Tint, ink and two optional extra matrices are folded into
 * one stored ColorMatrix by updateColorMatrix, which has to run again after any of them changes,
 * after parcel restore and after a revert. createLayer hands this object to a TextDesignGlLayer
 * for drawing.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable

import androidx.core.math.MathUtils

import java.lang.ref.WeakReference

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

class TextDesignLayerSettings : SpriteLayerSettings {

    /**
     * Each key is the class name plus a suffix, so COLOR is "TextDesignLayerSettings.COLOR"; these
     * strings are what dispatchEvent receives below.
     */
    object Event {
        private const val CLASS = "TextDesignLayerSettings"
        const val COLOR = "$CLASS.COLOR"
        const val TEXT = "$CLASS.TEXT"
        const val EDIT_MODE = "$CLASS.EDIT_MODE"
        const val FLIP_VERTICAL = "$CLASS.FLIP_VERTICAL"
        const val FLIP_HORIZONTAL = "$CLASS.FLIP_HORIZONTAL"
        const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"
        const val INVERT = "$CLASS.INVERT"
        const val CONFIG = "$CLASS.CONFIG"
        const val POSITION = "$CLASS.POSITION"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
        const val PADDING = "$CLASS.PADDING"
        const val COLOR_FILTER = "$CLASS.COLOR_FILTER"
        const val SEED = "$CLASS.SEED"
    }

    /**
     * Defaults put a new layer at the centre (0.5, 0.5) with no rotation and size 0.75.
     */
    private val stickerRotationValueDelegate: ImglySettings.Value<Float> =
        ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private val normalizedXDelegate: ImglySettings.Value<Double> =
        ValueImp(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private val normalizedYDelegate: ImglySettings.Value<Double> =
        ValueImp(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private val stickerSizeValueDelegate: ImglySettings.Value<Double> =
        ValueImp(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * Padding is stored as a fraction of the sticker size, not of the image; see
     * paddingRelativeToImageSmallerSide for the conversion.
     */
    private val paddingDelegate: ImglySettings.Value<Double> =
        ValueImp(0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.PADDING))

    private val horizontalMirroredDelegate: ImglySettings.Value<Boolean> =
        ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private val isTextDesignInvertedDelegate: ImglySettings.Value<Boolean> =
        ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The only delegate using CLONE_REVERT; it starts as null and the TextDesign constructor fills
     * it.
     */
    private val stickerConfigValueDelegate: ImglySettings.Value<TextDesign?> =
        ValueImp<TextDesign?>(null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>())
    /**
     * Starts as the identity matrix and is only ever changed in place by updateColorMatrix, so it
     * is a derived value rather than an independent setting.
     */
    private val colorMatrixValueDelegate: ImglySettings.Value<ColorMatrix> =
        ValueImp<ColorMatrix>(ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * Color.TRANSPARENT means "no tint"; updateColorMatrix tests against exactly that value, and
     * the same holds for ink below.
     */
    private val tintColorValueDelegate: ImglySettings.Value<Int> =
        ValueImp(Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.COLOR_FILTER))
    private val inkColorValueDelegate: ImglySettings.Value<Int> =
        ValueImp(Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.COLOR_FILTER))

    private val textDelegate: ImglySettings.Value<String> =
        ValueImp("", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * The default is taken when the instance is built, so two layers created at different moments
     * start with different seeds.
     */
    private val seedDelegate: ImglySettings.Value<Long> =
        ValueImp(System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private val colorDelegate: ImglySettings.Value<Int> =
        ValueImp(Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.COLOR))


    /**
     * Public wrapper over the stored flag that adds the INVERT event the private property does not
     * send.
     */
    var isInverted: Boolean
        get() = isTextDesignInverted
        set(isInverted) {
            isTextDesignInverted = isInverted
            dispatchEvent(Event.INVERT)
        }

    override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.TEXT_DESIGN)

    val destination: MultiRect
        get() = MultiRect.obtain()

    /**
     * Multiplies by the raw stickerSizeValue, not the clamped stickerSize: padding 0.1 with size
     * 0.75 reads as 0.075, and setting 0.075 stores 0.075 / 0.75 = 0.1. A size of 0 makes the
     * setter divide by zero.
     */
    var paddingRelativeToImageSmallerSide: Double
        get() = padding * stickerSizeValue
        set(value) {
            padding = value / stickerSizeValue
        }
    private val hasInitialPositionDelegate: ImglySettings.Value<Boolean> =
        ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * Negative means no aspect has been set; hasStickerConstraintWidth and relativeWidth both
     * branch on the sign.
     */
    var serializeAspect = -1.0
    /**
     * Plain fields outside the Value delegates; updateColorMatrix appends them after the tint or
     * ink step, pre before post.
     */
    private var preConcatColorMatrix: ColorMatrix? = null
    private var postConcatColorMatrix: ColorMatrix? = null
    private val layerWeakReference: WeakReference<LayerI> = WeakReference(null)

    constructor(stickerConfig: TextDesign) : super() {
        this.stickerConfigValue = stickerConfig
    }

    /**
     * A Parcel Constructor
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // The stored matrix is derived, so it is rebuilt once super has restored the tint and ink
        // values.
        updateColorMatrix()
    }

    /**
     * Returns true if no serialize aspect is set.
     */
    fun hasStickerConstraintWidth(): Boolean {
        return serializeAspect < 0
    }

    val relativeWidth: Double
        get() {
            // Without an aspect the width equals the size; an aspect below 1 narrows it and one of
            // 1 or more leaves it as is. With size 0.75, aspect 0.5 gives 0.375 and aspect 2 gives
            // 0.75.
            if (serializeAspect < 0) {
                return stickerSizeValue
            }
            return stickerSizeValue * if (serializeAspect < 1) serializeAspect else 1.0
        }

    /**
     * Returns the scale down factor.
     *
     * @return always 1
     */
    override fun getScaleDownFactor(): Float {
        return 1f
    }

    /**
     * The sticker is horizontal flipped or not.
     *
     * @return true if the sticker is flipped
     */
    override fun isHorizontalFlipped(): Boolean {
        return horizontalMirrored
    }

    var seed: Long
        get() = seedDelegate.getValue(this, ::seed)
        /**
         * Writes go through setSeed or newSeed so the SEED event is always sent.
         */
        private set(value) {
            seedDelegate.setValue(this, ::seed, value)
        }

    fun setSeed(seed: Long?) {
        // Passing null throws a NullPointerException from the non-null assertion.
        this.seed = seed!!
        dispatchEvent(Event.SEED)
    }

    fun newSeed() {
        seed = System.nanoTime()
        dispatchEvent(Event.SEED)
    }

    override fun getTintColor(): Int {
        return tintColorValue
    }

    override fun getInkColor(): Int {
        return inkColorValue
    }

    /**
     * Returns the recommended render mode
     */
    override fun layerCanvasMode(): Int? {
        return 12
    }

    override fun flipVertical(): TextDesignLayerSettings {
        // A vertical flip is done as a half turn plus a toggle of the horizontal mirror. Rotation
        // 270 becomes 90; Kotlin's % keeps the sign, so -270 becomes -90.
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalFlipped()
        dispatchEvent(Event.FLIP_VERTICAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    override fun flipHorizontal(): TextDesignLayerSettings {
        horizontalMirrored = !isHorizontalFlipped()
        dispatchEvent(Event.FLIP_HORIZONTAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    fun hasInitialPosition(): Boolean {
        return hasInitialPosition
    }

    override fun setStickerTint(color: Int) {
        tintColorValue = color
        updateColorMatrix()
    }

    override fun setStickerInk(color: Int) {
        inkColorValue = color
        updateColorMatrix()
    }

    override fun getStickerX(): Double {
        return normalizedX
    }

    override fun getStickerY(): Double {
        return normalizedY
    }

    /**
     * The getter clamps to [MIN_STICKER_SCALING, MAX_STICKER_SCALING] but the setter stores the
     * raw value. Setting 3.0 reads back as 2.5 while stickerSizeValue, used by relativeWidth and
     * padding, stays 3.0.
     */
    var stickerSize: Double
        get() = MathUtils.clamp(stickerSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
        set(stickerSize) {
            stickerSizeValue = stickerSize
            dispatchEvent(Event.POSITION)
            dispatchEvent(Event.PLACEMENT_INVALID)
        }

    override fun getStickerRotation(): Float {
        return stickerRotationValue
    }

    override fun setStickerRotation(stickerRotation: Float): TextDesignLayerSettings {
        stickerRotationValue = stickerRotation
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * Sets all four placement values in one go. It is the only place in this class that marks
     * hasInitialPosition true.
     */
    override fun setPosition(
        stickerX: Double, stickerY: Double,
        stickerAngle: Float,
        stickerSize: Double
    ): TextDesignLayerSettings {
        this.normalizedX = stickerX
        this.normalizedY = stickerY
        this.stickerSizeValue = stickerSize
        this.stickerRotationValue = stickerAngle
        hasInitialPosition = true
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    var stickerConfig: TextDesign
        get() = stickerConfigValue!!
        set(stickerConfig) {
            stickerConfigValue = stickerConfig
            dispatchEvent(Event.CONFIG)
        }

    override fun createLayer(): LayerI {
        // A settings handler must be attached before this is called, or the non-null assertion
        // throws.
        return TextDesignGlLayer(settingsHandler!!, this)
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_text_design_options"
    }

    override fun isSingleton(): Boolean =
        false

    /**
     * The filter will be concatenated after the tint or ink color.
     *
     * @param filter the filter to concat after tinting
     * @see .getColorMatrix
     */
    @Deprecated("")
    override fun setColorMatrix(filter: ColorMatrix): TextDesignLayerSettings {
        // Goes into the pre-concat slot, replacing any matrix set earlier through
        // setPreConcatColorMatrix.
        setPreConcatColorMatrix(filter)
        return this
    }

    /**
     * This stores the matrix and rebuilds the combined colour matrix through updateColorMatrix.
     */
    fun setPreConcatColorMatrix(preConcatColorMatrix: ColorMatrix?) {
        this.preConcatColorMatrix = preConcatColorMatrix
        updateColorMatrix()
    }

    fun setPostConcatColorMatrix(postConcatColorMatrix: ColorMatrix?) {
        this.postConcatColorMatrix = postConcatColorMatrix
        updateColorMatrix()
    }

    /**
     * Returns a ColorMatrix that represents the current sticker Tint or Ink
     *
     * @return ColorMatrix
     */
    override fun getColorMatrix(): ColorMatrix {
        return colorMatrixValue
    }

    /**
     * Starts from identity and applies tint, or ink only when tint is transparent, then the pre
     * matrix, then the post matrix, then announces COLOR_FILTER.
     */
    protected fun updateColorMatrix() {
        colorMatrixValue.reset()
        if (tintColorValue != Color.TRANSPARENT) {
            val r = Color.red(tintColorValue).toFloat()
            val g = Color.green(tintColorValue).toFloat()
            val b = Color.blue(tintColorValue).toFloat()
            val a = Color.alpha(tintColorValue) / 255f

            // Remove Color
            val tintColorMatrix = ColorMatrix()
            // Removes colour first so the following matrix sees only greyscale input.
            tintColorMatrix.setSaturation(0f)
            // RGB columns are zero, so every pixel's colour becomes the tint's r, g, b offsets
            // (0–255 scale); alpha is the input alpha times the tint alpha. Tint 0x80FF0000 turns
            // every pixel red with alpha roughly halved.
            tintColorMatrix.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        0f, 0f, 0f, 0f, r,
                        0f, 0f, 0f, 0f, g,
                        0f, 0f, 0f, 0f, b,
                        0f, 0f, 0f, a, 0f
                    )
                )
            )

            colorMatrixValue.postConcat(tintColorMatrix)
        } else if (inkColorValue != Color.TRANSPARENT) {
            val inkColorMatrix = ColorMatrix()
            // Ink desaturates the accumulated matrix itself, then scales each grey channel by the
            // ink's channel / 255. Ink 0xFF00FF00 maps a grey value v to (0, v, 0) and keeps
            // alpha.
            colorMatrixValue.setSaturation(0f)
            colorMatrixValue.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        Color.red(inkColorValue) / 255f, 0f, 0f, 0f, 0f,
                        0f, Color.green(inkColorValue) / 255f, 0f, 0f, 0f,
                        0f, 0f, Color.blue(inkColorValue) / 255f, 0f, 0f,
                        0f, 0f, 0f, Color.alpha(inkColorValue) / 255f, 0f
                    )
                )
            )
            colorMatrixValue.postConcat(inkColorMatrix)
        }
        if (preConcatColorMatrix != null) {
            colorMatrixValue.postConcat(preConcatColorMatrix)
        }
        // Runs after the pre matrix, so it sees the tinted or inked result combined with the pre
        // matrix.
        if (postConcatColorMatrix != null) {
            colorMatrixValue.postConcat(postConcatColorMatrix)
        }
        dispatchEvent(Event.COLOR_FILTER)
    }

    override fun revertState() {
        super.revertState()
        // The matrix is not reverted directly; it is recomputed from the reverted tint and ink
        // values.
        updateColorMatrix()
    }

    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        updateColorMatrix()
    }

    /**
     * Always reports non-default state, whatever the current values are.
     */
    override fun hasNonDefaults(): Boolean {
        return true
    }

    var padding: Double
        get() = paddingDelegate.getValue(this, ::padding)
        set(value) {
            paddingDelegate.setValue(this, ::padding, value)
        }

    var text: String
        get() = textDelegate.getValue(this, ::text)
        set(value) {
            textDelegate.setValue(this, ::text, value)
        }

    /**
     * Read-only reference whose object updateColorMatrix resets and concatenates into, so holders
     * of the returned matrix see later changes.
     */
    private val colorMatrixValue: ColorMatrix
        get() = colorMatrixValueDelegate.getValue(this, ::colorMatrixValue)

    private var hasInitialPosition: Boolean
        get() = hasInitialPositionDelegate.getValue(this, ::hasInitialPosition)
        set(value) {
            hasInitialPositionDelegate.setValue(this, ::hasInitialPosition, value)
        }

    private var horizontalMirrored: Boolean
        get() = horizontalMirroredDelegate.getValue(this, ::horizontalMirrored)
        set(value) {
            horizontalMirroredDelegate.setValue(this, ::horizontalMirrored, value)
        }

    private var inkColorValue: Int
        get() = inkColorValueDelegate.getValue(this, ::inkColorValue)
        set(value) {
            inkColorValueDelegate.setValue(this, ::inkColorValue, value)
        }

    private var normalizedX: Double
        get() = normalizedXDelegate.getValue(this, ::normalizedX)
        set(value) {
            normalizedXDelegate.setValue(this, ::normalizedX, value)
        }

    private var normalizedY: Double
        get() = normalizedYDelegate.getValue(this, ::normalizedY)
        set(value) {
            normalizedYDelegate.setValue(this, ::normalizedY, value)
        }

    private var stickerConfigValue: TextDesign?
        get() = stickerConfigValueDelegate.getValue(this, ::stickerConfigValue)
        set(value) {
            stickerConfigValueDelegate.setValue(this, ::stickerConfigValue, value)
        }

    private var stickerRotationValue: Float
        get() = stickerRotationValueDelegate.getValue(this, ::stickerRotationValue)
        set(value) {
            stickerRotationValueDelegate.setValue(this, ::stickerRotationValue, value)
        }

    private var stickerSizeValue: Double
        get() = stickerSizeValueDelegate.getValue(this, ::stickerSizeValue)
        set(value) {
            stickerSizeValueDelegate.setValue(this, ::stickerSizeValue, value)
        }

    private var tintColorValue: Int
        get() = tintColorValueDelegate.getValue(this, ::tintColorValue)
        set(value) {
            tintColorValueDelegate.setValue(this, ::tintColorValue, value)
        }

    private var isTextDesignInverted: Boolean
        get() = isTextDesignInvertedDelegate.getValue(this, ::isTextDesignInverted)
        set(value) {
            isTextDesignInvertedDelegate.setValue(this, ::isTextDesignInverted, value)
        }

    /**
     * Stored separately from tint and ink and never read by updateColorMatrix.
     */
    var color: Int
        get() = colorDelegate.getValue(this, ::color)
        set(value) {
            colorDelegate.setValue(this, ::color, value)
        }

    companion object {
        @JvmField
        var MIN_STICKER_SCALING = .05

        @JvmField
        var MAX_STICKER_SCALING = 2.5

        /**
         * Used to regenerate the object across process.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> = object : Parcelable.Creator<TextDesignLayerSettings> {

            // Delegates to the protected Parcel constructor, which rebuilds the colour matrix
            // after restoring.
            override fun createFromParcel(source: Parcel): TextDesignLayerSettings {
                return TextDesignLayerSettings(source)
            }

            override fun newArray(size: Int): Array<TextDesignLayerSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
