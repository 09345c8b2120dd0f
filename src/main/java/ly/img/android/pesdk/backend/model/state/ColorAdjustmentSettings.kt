package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Every adjustment also raises PREVIEW_DIRTY, so a listener on that one event sees any change.
 */
open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Defines the current gamma of the edited image.
     */
    var gamma by value(DEFAULT_GAMMA, RevertStrategy.PRIMITIVE, true, arrayOf(Event.GAMMA, Event.PREVIEW_DIRTY))

    /**
     * Defines the current black of the edited image.
     */
    var blacks by value(DEFAULT_BLACKS, RevertStrategy.PRIMITIVE, true, arrayOf(Event.BLACKS, Event.PREVIEW_DIRTY))

    /**
     * Defines the current whites of the edited image.
     */
    var whites by value(DEFAULT_WHITES, RevertStrategy.PRIMITIVE, true, arrayOf(Event.WHITES, Event.PREVIEW_DIRTY))

    /**
     * Defines the current shadows of the edited image.
     */
    var shadow by value(DEFAULT_SHADOW, RevertStrategy.PRIMITIVE, true, arrayOf(Event.SHADOW, Event.PREVIEW_DIRTY))

    /**
     * Defines the clarity of the edited image.
     */
    var clarity by value(DEFAULT_CLARITY, RevertStrategy.PRIMITIVE, true, arrayOf(Event.CLARITY, Event.PREVIEW_DIRTY))

    /**
     * Defines the current exposure of the edited image.
     */
    var exposure by value(DEFAULT_EXPOSURE, RevertStrategy.PRIMITIVE, true, arrayOf(Event.EXPOSURE, Event.PREVIEW_DIRTY))

    /**
     * Defines the contrast of the edited image.
     */
    var contrast by value(DEFAULT_CONTRAST, RevertStrategy.PRIMITIVE, true, arrayOf(Event.CONTRAST, Event.PREVIEW_DIRTY))

    /**
     * Defines the current highlights of the edited image.
     */
    var highlight by value(DEFAULT_HIGHLIGHT, RevertStrategy.PRIMITIVE, true, arrayOf(Event.HIGHLIGHT, Event.PREVIEW_DIRTY))

    /**
     * Defines the current sharpness of the edited image.
     */
    var sharpness by value(DEFAULT_SHARPNESS, RevertStrategy.PRIMITIVE, true, arrayOf(Event.SHARPNESS, Event.PREVIEW_DIRTY))

    /**
     * Defines the saturation of the edited image.
     */
    var saturation by value(DEFAULT_SATURATION, RevertStrategy.PRIMITIVE, true, arrayOf(Event.SATURATION, Event.PREVIEW_DIRTY))

    /**
     * Defines the current brightness of the edited image.
     */
    var brightness by value(DEFAULT_BRIGHTNESS, RevertStrategy.PRIMITIVE, true, arrayOf(Event.BRIGHTNESS, Event.PREVIEW_DIRTY))

    /**
     * Defines the current temperature of the edited image.
     */
    var temperature by value(DEFAULT_TEMPERATURE, RevertStrategy.PRIMITIVE, true, arrayOf(Event.TEMPERATURE, Event.PREVIEW_DIRTY))

    /**
     * Final, so subclasses cannot change the rule that these settings depend on the ADJUSTMENTS
     * feature.
     */
    final override fun isAllowedWithLicensed() = hasFeature(Feature.ADJUSTMENTS)

    constructor() : super()

    /**
     * Used by CREATOR and by subclasses to restore state from a parcel.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Resets all adjustment settings to their default value.
     */
    fun setDefaultValues() {
        // Each assignment goes through its property delegate, so a reset can dispatch that
        // setting's event plus PREVIEW_DIRTY once per property.
        gamma = DEFAULT_GAMMA
        blacks = DEFAULT_BLACKS
        whites = DEFAULT_WHITES
        shadow = DEFAULT_SHADOW
        clarity = DEFAULT_CLARITY
        exposure = DEFAULT_EXPOSURE
        contrast = DEFAULT_CONTRAST
        highlight = DEFAULT_HIGHLIGHT
        sharpness = DEFAULT_SHARPNESS
        saturation = DEFAULT_SATURATION
        brightness = DEFAULT_BRIGHTNESS
        temperature = DEFAULT_TEMPERATURE
    }

    object Event {
        /**
         * The class-name prefix keeps these event names distinct from the same words used
         * elsewhere. Renaming a constant's value changes the event it identifies.
         */
        private const val CLASS = "ColorAdjustmentSettings"
        const val EXPOSURE = "$CLASS.EXPOSURE"
        const val GAMMA = "$CLASS.GAMMA"
        const val SATURATION = "$CLASS.SATURATION"
        const val CONTRAST = "$CLASS.CONTRAST"
        const val CLARITY = "$CLASS.CLARITY"
        const val HIGHLIGHT = "$CLASS.HIGHLIGHT"
        const val SHADOW = "$CLASS.SHADOW"
        const val TEMPERATURE = "$CLASS.TEMPERATURE"
        const val BRIGHTNESS = "$CLASS.BRIGHTNESS"
        const val WHITES = "$CLASS.WHITES"
        const val SHARPNESS = "$CLASS.SHARPNESS"
        const val BLACKS = "$CLASS.BLACKS"
        const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

    }

    @Suppress("ObjectPropertyName")
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            // This always builds the base class, so a subclass restored from a parcel needs its
            // own CREATOR.
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings = ColorAdjustmentSettings(source)
            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> = arrayOfNulls(size)
        }

        const val DEFAULT_BRIGHTNESS = 0F
        /**
         * Gamma is the only setting whose default is 1 rather than 0, so a check for an untouched
         * image must not assume every value is zero.
         */
        const val DEFAULT_GAMMA = 1F
        const val DEFAULT_EXPOSURE = 0F
        const val DEFAULT_SATURATION = 0F
        const val DEFAULT_CONTRAST = 0F
        const val DEFAULT_CLARITY = 0F
        const val DEFAULT_SHADOW = 0F
        const val DEFAULT_HIGHLIGHT = 0F
        const val DEFAULT_WHITES = 0F
        const val DEFAULT_BLACKS = 0F
        const val DEFAULT_TEMPERATURE = 0F
        const val DEFAULT_SHARPNESS = 0F

    }
}
