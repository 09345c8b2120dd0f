/*
 * An option item that differs from OptionItem only in its list layout; construction and parceling
 * go straight to the superclass, and CREATOR rebuilds instances through the protected parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

class QuickOptionItem : OptionItem {

  /**
   * Quick-option row layout instead of the default option row.
   */
  override fun getLayout() = R.layout.imgly_list_item_quick_option

  protected constructor(parcel: Parcel) : super(parcel)

  constructor(id: Int, name: Int, icon: ImageSource) : super(id, name, icon)

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<QuickOptionItem> = object : Parcelable.Creator<QuickOptionItem> {

      override fun createFromParcel(source: Parcel) = QuickOptionItem(source)

      override fun newArray(size: Int) = arrayOfNulls<QuickOptionItem>(size)

    }

  }

}
