package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.core.math.MathUtils
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FocusUILayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Stores the state of the focus tool.
 */
open class FocusSettings : LayerListSettings.LayerSettings {

    /**
     * The angle of the focus.
     */
    var focusAngle: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
        /**
         * Position and angle are only writable through setFocusPosition, which also dispatches
         * Event.POSITION.
         */
        private set

    /**
     * The x position of the focus. This is dependent of the width of the preview image.
     *
     * @see .realFocusOuterRadius
     */
    var focusX: Double by ValueImp(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
        private set

    /**
     * The y position of the focus. This is dependent of the height of the preview image.
     *
     * @see .realFocusOuterRadius
     */
    var focusY: Double by ValueImp(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
        private set

    // ////////////////////////////////////////////////////////////////////
    // /////////////// GRADIENT FOCUS RADIUS ///////////////////////////////
    // ////////////////////////////////////////////////////////////////////
    /**
     * The gradient focus inner radius in normalized coordinates.
     * Represents the largest possible (r1(fx,fy),..) to r(x,y) element. To get the radius in pixel
     * multiply with the width of the image.
     */
    private var focusInnerRadiusValue: Double by ValueImp(0.25, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * The gradient focus outer radius in normalized coordinates.
     * Represents the largest possible r(fx,fy) element. To get the radius in pixel multiply with
     * the width of the image.
     */
    private var focusOuterRadiusValue: Double by ValueImp(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * The intensity of the current focus settings.
     */
    var intensity: Float by ValueImp(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.INTENSITY))

    /**
     * Focus mode for the current focus state.
     */
    var focusMode: MODE by ValueImp(MODE.NO_FOCUS, MODE::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.MODE))

    constructor()

    protected constructor(parcel: Parcel) : super(parcel)

    final override fun isAllowedWithLicensed() = hasFeature(Feature.FOCUS)

    override fun layerCanvasMode(): Int? {
        return 0
    }

    override fun getLayerToolId(): String? {
        return null
    }

    override fun createLayer(): LayerI {
        // Requires the settings to be bound; with a null settingsHandler this throws
        // NullPointerException.
        return FocusUILayer(settingsHandler!!)
    }

    override fun isSingleton(): Boolean {
        // Marks the focus layer as allowed only once in the layer list.
        return true
    }

    /**
     * The gradient focus inner radius in normalized coordinates.
     * Represents the largest possible (r1(fx,fy),..) to r(x,y) element. To get the radius in pixel
     * multiply with the width of the image.
     */
    fun getFocusInnerRadius(): Double {
        // Clamping happens on read, not on write, so a stored value below 0.01 or above 1.5
        // persists but always reads within that range.
        return MathUtils.clamp(focusInnerRadiusValue, MIN_FOCUS_RADIUS, 1.5)
    }

    /**
     * The gradient focus inner radius in normalized coordinates.
     * Represents the largest possible (r1(fx,fy),..) to r(x,y) element. To get the radius in pixel
     * multiply with the width of the image.
     */
    fun setFocusInnerRadius(focusInnerRadius: Double) {
        focusInnerRadiusValue = focusInnerRadius
        // The outer radius getter depends on the inner radius, so this one event covers changes to
        // both readings.
        dispatchEvent(Event.GRADIENT_RADIUS)
    }

    /**
     * The gradient focus outer radius in normalized coordinates.
     * Represents the largest possible r(fx,fy) element. To get the radius in pixel multiply with
     * the width of the image.
     */
    fun getFocusOuterRadius(): Double {
        // The lower bound keeps the outer radius at least intensity / 20 beyond the inner one.
        // With inner 0.25 and intensity 0.5 the minimum is 0.275, so a stored 0.2 reads as 0.275.
        // The upper bound is 2.5.
        return MathUtils.clamp(focusOuterRadiusValue, getFocusInnerRadius() + intensity / 20, 2.5)
    }

    /**
     * The gradient focus outer radius in normalized coordinates.
     * Represents the largest possible r(fx,fy) element. To get the radius in pixel multiply with
     * the width of the image.
     */
    fun setFocusOuterRadius(focusOuterRadius: Double) {
        focusOuterRadiusValue = focusOuterRadius
        dispatchEvent(Event.GRADIENT_RADIUS)
    }

    /**
     * If you want in pixels to check if the circle is allowed against this point then
     * get the [realFocusOuterRadius] and multiply this with the width
     */
    fun getRealFocusOuterRadius(): Double = MathUtils.clamp(focusOuterRadiusValue, getFocusInnerRadius(), 2.5)

    /**
     * Set the focus position.
     *
     * @param focusX           The x coordinate in relative image coordinates
     * @param focusY           The y coordinate in relative image coordinates
     * @param focusAngle       The rotation of the focus
     * @param focusInnerRadius The inner gradient radius
     * @param focusOuterRadius The outer gradient radius
     */
    fun setFocusPosition(focusX: Double,
                         focusY: Double,
                         focusAngle: Float,
                         focusInnerRadius: Double,
                         focusOuterRadius: Double): FocusSettings {
        this.focusX = focusX
        this.focusY = focusY
        this.focusAngle = focusAngle
        focusInnerRadiusValue = focusInnerRadius
        focusOuterRadiusValue = focusOuterRadius
        // Both events fire only after every field is written, so listeners for either event read a
        // consistent position and radius.
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.GRADIENT_RADIUS)
        // Returns this so calls can be chained.
        return this
    }

    companion object {
        /**
         * Lower bound for the inner radius in normalized coordinates, keeping it above zero.
         */
        private val MIN_FOCUS_RADIUS = 0.01

        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings = FocusSettings(source)
            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * Focus mode for the current focus state.
     */
    enum class MODE {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    object Event {
        private const val CLASS = "FocusSettings"
        const val INTENSITY = "$CLASS.INTENSITY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
        const val MODE = "$CLASS.MODE"
        const val POSITION = "$CLASS.POSITION"
        const val GRADIENT_RADIUS = "$CLASS.GRADIENT_RADIUS"
    }
}
