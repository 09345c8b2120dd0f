package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The parcel is passed straight to ImglySettings; calling with no argument builds settings from a
 * null parcel.
 */
class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defines the radius of circle in a circular crop mask.
     */
    var radius : Int by ValueImp(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.RADIUS))

    /**
     * A list of events that are applied by this [CropMaskSettings].
     */
    @Suppress("unused")
    object Event {
        // Prefixing with the class name keeps event names distinct across settings, so RADIUS
        // becomes "CropMaskSettings.RADIUS".
        private const val CLASS = "CropMaskSettings"

        /**
         * Notified when the radius changes.
         */
        const val RADIUS = "$CLASS.RADIUS"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                return CropMaskSettings(source)
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
