/*
 * Holds the editable state of one text layer: its config, position, rotation, text size, box
 * width, mirroring, ink and tint colors and a color matrix, most kept in delegated
 * value(...)/Value(...) properties. Each mutator writes its fields and then dispatches string keys
 * from the nested Event object, usually a specific event followed by PLACEMENT_INVALID. Ink and
 * tint both turn a color into a ColorMatrix and store it through setColorMatrix, so they share one
 * matrix slot. createLayer builds a TextGlLayer from this object, and CREATOR rebuilds instances
 * from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class TextLayerSettings : SpriteLayerSettings {

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The config is stored with CLONE_REVERT, and its key string is the same as Event.CONFIG.
     */
    private var stickerConfigValue: TextStickerConfig? by value(
        null as TextStickerConfig?,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf("TextLayerSettings.CONFIG")
    )

    /**
     * The getter unwraps the nullable backing value with !!, so reading it before any config is
     * assigned throws NullPointerException.
     */
    var stickerConfig: TextStickerConfig
        get() = stickerConfigValue!!
        set(value) {
            stickerConfigValue = value
        }

    private var stickerRotationValue: Float by Value(0.0f)
    private var stickerXValue: Double by Value(0.5)
    private var stickerYValue: Double by Value(0.5)
    private var stickerTextSizeValue: Double by Value(0.05)
    /**
     * Starts at -1.0; the four-argument setPosition only rescales the stored width, so a negative
     * width stays negative unless stickerWidth or the five-argument overload sets it.
     */
    private var stickerWidthValue: Double by Value(-1.0)
    private var horizontalMirrored: Boolean by Value(false)

    override fun isHorizontalFlipped(): Boolean =
        horizontalMirrored

    override fun layerCanvasMode(): Int? {
        return 12
    }

    /**
     * @hide
     */
    constructor(stickerConfig: TextStickerConfig) : super() {
        this.stickerConfig = stickerConfig
    }

    /**
     * Mirroring horizontally and turning by 180 degrees gives a vertical flip. Kotlin's % keeps
     * the sign: 270 becomes 450 % 360 = 90, but -270 becomes -90.
     */
    override fun flipVertical(): TextLayerSettings {
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalFlipped
        dispatchEvent(Event.FLIP_VERTICAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    override fun flipHorizontal(): TextLayerSettings {
        horizontalMirrored = !isHorizontalFlipped
        dispatchEvent(Event.FLIP_HORIZONTAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * Saturation 0 first maps each pixel to gray, and the diagonal then scales it per channel.
     * With ink 0xFFFF0000 a white pixel becomes red and black stays black. Alpha is scaled by the
     * ink alpha over 255. The result replaces any matrix that setStickerTint stored, and
     * TRANSPARENT clears the shared matrix.
     */
    override fun setStickerInk(color: Int) {
        inkColorValue = color
        if (color == Color.TRANSPARENT) {
            setColorMatrix(null)
        } else {
            val colorMatrix = ColorMatrix()

            //Desaturate the "white" image
            colorMatrix.setSaturation(0f)

            //Scale each channel by the ink color
            val ink = floatArrayOf(
                Color.red(color) / 255f,
                0f,
                0f,
                0f,
                0f,
                0f,
                Color.green(color) / 255f,
                0f,
                0f,
                0f,
                0f,
                0f,
                Color.blue(color) / 255f,
                0f,
                0f,
                0f,
                0f,
                0f,
                Color.alpha(color) / 255f,
                0f
            )

            colorMatrix.postConcat(ColorMatrix(ink))
            setColorMatrix(colorMatrix)
        }
    }

    /**
     * The RGB multipliers are all zero, so every pixel takes the constant offsets r, g and b on
     * the 0 to 255 scale and becomes one solid color. The alpha row keeps the source alpha scaled
     * by a. With 0x80FF8000, the output is RGB (255, 128, 0) at about half the source alpha.
     * TRANSPARENT clears the shared matrix, which removes any ink effect too.
     */
    override fun setStickerTint(color: Int) {
        tintColorValue = color
        if (color == Color.TRANSPARENT) {
            setColorMatrix(null)
        } else {
            val r = Color.red(color).toFloat()
            val g = Color.green(color).toFloat()
            val b = Color.blue(color).toFloat()
            val a = Color.alpha(color) / 255f

            val colorMatrix = ColorMatrix()

            //Desaturate the "white" image
            colorMatrix.setSaturation(0f)

            //Make all colors 0
            val tint = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                r,
                0f,
                0f,
                0f,
                0f,
                g,
                0f,
                0f,
                0f,
                0f,
                b,
                0f,
                0f,
                0f,
                a,
                0f
            )

            colorMatrix.postConcat(ColorMatrix(tint))
            setColorMatrix(colorMatrix)
        }
    }

    private var tintColorValue: Int by Value(Color.TRANSPARENT)
    private var inkColorValue: Int by Value(Color.TRANSPARENT)

    override fun getTintColor(): Int {
        return tintColorValue
    }

    override fun getInkColor(): Int {
        return inkColorValue
    }

    override fun getStickerX(): Double {
        return this.stickerXValue
    }

    override fun getStickerY(): Double {
        return this.stickerYValue
    }

    private var hasInitialPosition: Boolean by Value(false)

    fun hasInitialPosition(): Boolean {
        return hasInitialPosition
    }

    /**
     * The value is clamped on read as well, so a stored value outside the companion limits is
     * never returned.
     */
    val stickerTextSize: Double
        get() = MathUtils.clamp(this.stickerTextSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)

    override fun getStickerRotation(): Float {
        return this.stickerRotationValue
    }

    override fun setStickerRotation(stickerRotation: Float): TextLayerSettings {
        this.stickerRotationValue = stickerRotation
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * limitCorrectionRatio is the clamped size over the requested size, so the width scales by the
     * same factor the clamp applied. A textSize of 3.0 is clamped to 1.5, giving a ratio of 0.5
     * that halves the width. If textSize equals the stored value, the branch is skipped, the ratio
     * is 1 and no TEXT_SIZE event is sent.
     */
    override fun setPosition(x: Double, y: Double, angle: Float, textSize: Double): TextLayerSettings {
        hasInitialPosition = true
        stickerXValue = x
        stickerYValue = y

        stickerRotationValue = angle

        if (this.stickerTextSizeValue != textSize) {
            this.stickerTextSizeValue = MathUtils.clamp(textSize, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
            dispatchEvent(Event.TEXT_SIZE)
        }

        val limitCorrectionRatio = (this.stickerTextSizeValue / textSize)
        stickerWidthValue = stickerWidthValue * limitCorrectionRatio

        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * @hide
     */
    fun setPosition(x: Double, y: Double, angle: Float, textSize: Double, stickerWidth: Double): TextLayerSettings {
        hasInitialPosition = true
        stickerXValue = x
        stickerYValue = y

        stickerRotationValue = angle

        if (this.stickerTextSizeValue != textSize) {
            this.stickerTextSizeValue = MathUtils.clamp(textSize, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
            dispatchEvent(Event.TEXT_SIZE)
        }

        val limitCorrectionRatio = (this.stickerTextSizeValue / textSize)
        // Unlike the four-argument overload, this scales the caller's stickerWidth rather than the
        // stored one, and it also dispatches BOUNDING_BOX.
        stickerWidthValue = stickerWidth * limitCorrectionRatio

        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.BOUNDING_BOX)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * @hide
     */
    var stickerWidth: Double
        get() = stickerWidthValue
        set(value) {
            // The width is stored as given, with no clamp or scaling.
            stickerWidthValue = value
            dispatchEvent(Event.BOUNDING_BOX)
            dispatchEvent(Event.PLACEMENT_INVALID)
        }

    private var inEditModeValue = false

    /**
     * Re-sends CONFIG without changing the config, so listeners can reload from the current one.
     */
    fun refreshConfig() {
        dispatchEvent(Event.CONFIG)
    }

    override fun createLayer(): TextGlLayer {
        // Throws if this settings object has no settingsHandler yet, or (licence refused) no config.
        stickerConfig
        return TextGlLayer(settingsHandler!!, this)
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_text_options"
    }

    override fun isSingleton() = false

    /**
     * Set a color matrix filter.
     *
     * @param filter [ColorMatrix]
     * @return this
     */
    override fun setColorMatrix(filter: ColorMatrix?): TextLayerSettings {
        // Ink and tint both use this one slot, so each call overwrites the last. A null filter
        // clears it.
        colorMatrixValue = filter
        dispatchEvent(Event.COLOR_FILTER)
        return this
    }

    private var colorMatrixValue: ColorMatrix? by Value(null)

    /**
     * Get the applied color matrix filter.
     *
     * @return The [ColorMatrix]
     */
    override fun getColorMatrix(): ColorMatrix {
        // Creates an identity matrix on first access and stores it, so later calls return the same
        // stored instance. Creating it here dispatches no COLOR_FILTER event.
        if (colorMatrixValue == null) {
            colorMatrixValue = ColorMatrix()
        }
        return colorMatrixValue!!
    }

    /**
     * Every key is prefixed with "TextLayerSettings.", and each mutator here dispatches one or
     * more of them.
     */
    object Event {
        private const val CLASS = "TextLayerSettings"

        /**
         * Event, will be dispatched if position changed.
         */
        const val POSITION = "$CLASS.POSITION"

        /**
         * Event, will be dispatched if the bounding box changed.
         */
        const val BOUNDING_BOX = "$CLASS.BOUNDING_BOX"

        /**
         * Event, will be dispatched if a color filter will be set.
         */
        const val COLOR_FILTER = "$CLASS.COLOR_FILTER"

        /**
         * Event, will be dispatched if the state was changed back to an previous one.
         */
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

        /**
         * Event, will be dispatched if the text size changed.
         */
        const val TEXT_SIZE = "$CLASS.TEXT_SIZE"

        /**
         * Event, will be dispatched if a changed was applied that invalidate the positioning layout
         * of this text
         */
        const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"

        /**
         * Event, will be dispatched if the config was changed to another one.
         */
        const val CONFIG = "$CLASS.CONFIG"

        /**
         * Event, will be dispatched if the edit mode changed.
         */
        const val EDIT_MODE = "$CLASS.EDIT_MODE"

        /**
         * Event, will be dispatched if the x direction was flipped.
         */
        const val FLIP_HORIZONTAL = "$CLASS.FLIP_HORIZONTAL"

        /**
         * Event, will be dispatched if the y direction was flipped.
         */
        const val FLIP_VERTICAL = "$CLASS.FLIP_VERTICAL"
    }

    /**
     * Always reports non-default state, whatever the field values are.
     */
    override fun hasNonDefaults(): Boolean {
        return true
    }

    override fun getScaleDownFactor(): Float {
        return 1f
    }

    /**
     * Allowed only when the TEXT feature is licensed, and final so subclasses keep that rule.
     */
    final override fun isAllowedWithLicensed() = hasFeature(Feature.TEXT)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
            // Delegates to the protected Parcel constructor, which passes the parcel to the
            // superclass.
            override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
        }

        // Both limits are mutable and shared by every instance, so changing them changes the
        // clamps in stickerTextSize and in both setPosition overloads.
        @JvmField
        var MIN_STICKER_SCALING = 0.05

        @JvmField
        var MAX_STICKER_SCALING = 1.5
    }
}
