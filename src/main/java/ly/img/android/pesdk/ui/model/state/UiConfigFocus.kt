/*
 * Holds the focus panel's option list as parcelable ImglySettings state, with CREATOR restoring it
 * through the parcel-taking constructor. The list is a var, so a whole new DataSourceArrayList can
 * replace the defaults.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The state ui asset for the blur Tool
 */
class UiConfigFocus(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The option for the focus panel
     */
    var optionList: DataSourceArrayList<FocusOption> by value(
        DataSourceArrayList<FocusOption>().apply {
            // Five options, built with ids 0 to 4 in ascending order. The panel lists them in this
            // order.
            this += FocusOption(0)
            this += FocusOption(1)
            this += FocusOption(2)
            this += FocusOption(3)
            this += FocusOption(4)
        }
    )

    /**
     * This settings object always reports that it has no changes.
     */
    override fun hasChanges(): Boolean = false

    companion object {
        /**
         * {@inheritDoc}
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            /**
             * {@inheritDoc}
             */
            override fun createFromParcel(source: Parcel): UiConfigFocus {
                // The parcel is passed to ImglySettings through the constructor, which restores
                // optionList from it.
                return UiConfigFocus(source)
            }

            /**
             * {@inheritDoc}
             */
            override fun newArray(size: Int): Array<UiConfigFocus?> {
                return arrayOfNulls(size)
            }

        }
    }
}
