/*
 * A brush panel option that passes every constructor to OptionItem, fixes the list row layout and
 * reports a static thumbnail by default. It adds no fields of its own, so parceling passes
 * straight through to the superclass and subclasses append their data after it.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.brush.R

open class BrushOption : OptionItem {

  constructor(id: Int, name: Int, thumbnailSource: ImageSource) : super(
      id,
      name,
      thumbnailSource
  )

  constructor(id: Int, name: String, thumbnailSource: ImageSource) : super(
      id,
      name,
      thumbnailSource
  )

  constructor(id: Int, name: Int) : super(id, name)

  constructor(id: Int, name: String) : super(id, name)

  constructor(id: Int) : super(id)

  override fun hasStaticThumbnail() = true

  override fun getLayout() = R.layout.imgly_list_item_option

  /**
   * Every option is selectable except the one whose id is 6.
   */
  override fun isSelectable() = id != 6

  constructor(parcel: Parcel) : super(parcel)

  /**
   * Writes nothing beyond the superclass data, which matches the parcel constructor reading
   * nothing extra.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
  }

  override fun describeContents() = 0


  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushOption> = object : Parcelable.Creator<BrushOption> {
      override fun createFromParcel(source: Parcel) = BrushOption(source)
      override fun newArray(size: Int) = arrayOfNulls<BrushOption>(size)
    }
  }
}
