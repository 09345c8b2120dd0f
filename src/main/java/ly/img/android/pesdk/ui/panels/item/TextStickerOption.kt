/*
 * The base option of the text options panel. The one-argument constructor maps the id to a name
 * and icon through nameOf and iconOf, while subclasses use the two-argument constructor and supply
 * their own thumbnails. Items are parcelled by OptionItem alone.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.text.R

/**
 * An option of the text options panel; its name and icon follow from its id: 2 font, 3 text colour,
 * 4 background colour, 5 alignment.
 */
open class TextStickerOption : OptionItem {

  constructor(id: Int) : super(id, nameOf(id), ImageSource.create(iconOf(id)))

  constructor(id: Int, name: Int) : super(id, name)

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_option

  override fun isSelectable() = true

  override fun describeContents() = 0

  companion object {
    /**
     * Any id other than 3, 4 or 5, including 2, falls to the font name.
     */
    private fun nameOf(id: Int) = when (id) {
      3 -> R.string.pesdk_text_button_color
      4 -> R.string.pesdk_text_button_backgroundColor
      5 -> R.string.pesdk_text_button_alignment
      else -> R.string.pesdk_text_button_font
    }

    /**
     * Only id 5 gets an icon of its own, the centre alignment; every other id gets the text tool
     * icon.
     */
    private fun iconOf(id: Int) = when (id) {
      5 -> R.drawable.imgly_icon_option_align_center
      else -> R.drawable.imgly_icon_tool_text
    }

    @JvmField
    val CREATOR: Parcelable.Creator<TextStickerOption> = object : Parcelable.Creator<TextStickerOption> {
      override fun createFromParcel(source: Parcel) = TextStickerOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStickerOption>(size)
    }
  }
}
