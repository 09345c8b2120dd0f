package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * A null parcel, the default, gives fresh settings. A non-null parcel restores saved state.
 */
open class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Trimming is allowed only when the TRIM feature is licensed.
     */
    override fun isAllowedWithLicensed() = hasFeature(Feature.TRIM)

    /**
     * Start time in nano seconds where the trimmed [Video] should start.
     *
     * Note: Default value is `0` (start at the beginning.)
     */
    var startTimeInNanoseconds: Long
            by ValueImp(0L, Long::class.javaObjectType,
                    RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME))

    /**
     * End time in nano seconds where the trimmed [Video] should end.
     *
     * Note: Default value is `-1` (end at the end.)
     */
    var endTimeInNanoseconds: Long
            by ValueImp(-1L, Long::class.javaObjectType,
                    RevertStrategy.PRIMITIVE, true, arrayOf(Event.END_TIME))

    object Event {
        private const val CLASS = "TrimSettings"
        const val START_TIME = "${CLASS}.START_TIME"

        // Also fires when the end time is reset to -1, the sentinel for "play to the end".
        const val END_TIME = "${CLASS}.END_TIME"

        const val STATE_REVERTED = "${CLASS}.STATE_REVERTED"
    }

    /**
     * This is needed so Android can recreate TrimSettings, or a subclass's base state, from a
     * parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> =
                object : Parcelable.Creator<TrimSettings> {
                    override fun createFromParcel(source: Parcel): TrimSettings =
                            TrimSettings(source)

                    override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
                }
    }
}
