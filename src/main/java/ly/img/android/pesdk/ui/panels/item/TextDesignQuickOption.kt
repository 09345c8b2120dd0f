package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.text_design.R

/**
 * A quick option of the text design options panel, shown with the quick-option layout: 5 adds a
 * new text design, 2 edits the text of the selected one.
 */
class TextDesignQuickOption : OptionItem {

  constructor(id: Int) : super(
    id,
    if (id == 5) R.string.pesdk_textDesign_button_add else R.string.pesdk_textDesign_button_edit,
    ImageSource.create(if (id == 5) R.drawable.imgly_icon_add else R.drawable.imgly_icon_tool_text_design)
  )

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_quick_option

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignQuickOption> = object : Parcelable.Creator<TextDesignQuickOption> {
      override fun createFromParcel(source: Parcel) = TextDesignQuickOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignQuickOption>(size)
    }
  }
}
