package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

/**
 * One focus mode in the focus panel. The id is the ordinal of the FocusSettings.MODE it picks
 * (0 none, 1 radial, 2 mirrored, 3 linear, 4 gaussian), and names the option and its icon.
 */
open class FocusOption : OptionItem {

  constructor(id: Int) : super(id, NAMES[id], ImageSource.create(ICONS[id]))

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_option

  override fun isSelectable() = true

  override fun describeContents() = 0

  companion object {
    private val NAMES = intArrayOf(
      R.string.pesdk_focus_button_none,
      R.string.pesdk_focus_button_radial,
      R.string.pesdk_focus_button_mirrored,
      R.string.pesdk_focus_button_linear,
      R.string.pesdk_focus_button_gaussian
    )
    private val ICONS = intArrayOf(
      R.drawable.imgly_icon_focus_off,
      R.drawable.imgly_icon_focus_radial,
      R.drawable.imgly_icon_focus_mirrored,
      R.drawable.imgly_icon_focus_linear,
      R.drawable.imgly_icon_focus_gaussian
    )

    @JvmField
    val CREATOR: Parcelable.Creator<FocusOption> = object : Parcelable.Creator<FocusOption> {
      override fun createFromParcel(source: Parcel) = FocusOption(source)
      override fun newArray(size: Int) = arrayOfNulls<FocusOption>(size)
    }
  }
}
