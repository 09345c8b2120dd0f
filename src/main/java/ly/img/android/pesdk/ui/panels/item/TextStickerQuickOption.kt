package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.text.R

/**
 * A quick option of the text options panel, shown with the quick-option layout: 0 adds a new text,
 * 9 edits the selected one.
 */
class TextStickerQuickOption : OptionItem {

  constructor(id: Int) : super(
    id,
    if (id == 0) R.string.pesdk_text_button_add else R.string.pesdk_text_button_edit,
    ImageSource.create(if (id == 0) R.drawable.imgly_icon_add else R.drawable.imgly_icon_tool_text)
  )

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_quick_option

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextStickerQuickOption> = object : Parcelable.Creator<TextStickerQuickOption> {
      override fun createFromParcel(source: Parcel) = TextStickerQuickOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStickerQuickOption>(size)
    }
  }
}
