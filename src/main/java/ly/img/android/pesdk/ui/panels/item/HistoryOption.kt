/*
 * A toggle option built from an id, a drawable and an enabled flag; it adds no state, so
 * ToggleOption and CREATOR handle all of its parceling.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

open class HistoryOption : ToggleOption {

  override fun describeContents() = 0

  protected constructor(parcel: Parcel) : super(parcel)

  constructor(id: Int, drawable: Int, enabled: Boolean) : super(id, drawable, enabled) {
    // Applies the enabled flag again after the superclass constructor has received it.
    setEnabled(enabled)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HistoryOption> = object : Parcelable.Creator<HistoryOption> {
      override fun createFromParcel(source: Parcel) = HistoryOption(source)
      override fun newArray(size: Int) = arrayOfNulls<HistoryOption>(size)
    }
  }
}
