/*
 * Holds the chosen filter asset and its intensity as settings state that can be parcelled and
 * bound to a state handler. Both values live in ValueImp delegates tagged with an Event name, and
 * public properties wrap them.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

open class FilterSettings : ImglySettings {

    constructor()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The current filter.
     */
    private var filterValue: FilterAsset by ValueImp(FilterAsset.NONE_FILER,
            FilterAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.FILTER))
    var filter: FilterAsset
        get() = filterValue
        set(value) {
            filterValue = value
        }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////// FILTER INTENSITY  //////////////////////////
    // ////////////////////////////////////////////////////////////////////
    /**
     * The current filter intensity.
     */
    private var filterIntensityValue: Float by ValueImp(1f, Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE, true, arrayOf(Event.INTENSITY))
    var intensity: Float
        get() = filterIntensityValue
        set(value) {
            // Clamps before storing, so 1.4 is kept as 1 and -0.2 as 0.
            filterIntensityValue = MathUtils.clamp(value, 0f, 1f)
        }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // Runs after the base binding so the initial state is saved once the handler is attached.
        saveInitState()
    }

    /**
     * Final, so subclasses cannot change the license check on Feature.FILTER.
     */
    final override fun isAllowedWithLicensed() = hasFeature(Feature.FILTER)

    object Event {
        private const val CLASS = "FilterSettings"
        // Each name is prefixed with the class name, giving "FilterSettings.FILTER".
        const val FILTER = "$CLASS.FILTER"
        const val INTENSITY = "$CLASS.INTENSITY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel): FilterSettings {
                // Rebuilds the settings through the protected parcel constructor.
                return FilterSettings(source)
            }

            override fun newArray(size: Int): Array<FilterSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
