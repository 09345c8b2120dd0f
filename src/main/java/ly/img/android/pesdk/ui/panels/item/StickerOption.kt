/*
 * A selectable sticker option; when only an id is given, its name and icon are looked up from the
 * id in the companion. Ids 10 to 14 map to the contrast, saturation, brightness, opacity and
 * replace names, and any other id gets the colour name.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.sticker.R

/**
 * An option of the sticker options panel; its name and icon follow from its id, one of the
 * StickerOptionToolPanel.OPTION_* values.
 */
open class StickerOption : OptionItem {

  /**
   * Example: id 13 gives the opacity name with the overlay tool icon, while id 14 gives the
   * replace name but the sticker tool icon.
   */
  constructor(id: Int) : super(id, nameOf(id), ImageSource.create(iconOf(id)))

  /**
   * No icon is set; StickerColorOption uses this path.
   */
  constructor(id: Int, name: Int) : super(id, name)

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_option

  override fun isSelectable() = true

  override fun describeContents() = 0

  companion object {
    /**
     * Any id outside 10 to 14 falls to the colour name.
     */
    private fun nameOf(id: Int) = when (id) {
      10 -> R.string.pesdk_sticker_button_contrast
      11 -> R.string.pesdk_sticker_button_saturation
      12 -> R.string.pesdk_sticker_button_brightness
      13 -> R.string.pesdk_sticker_button_opacity
      14 -> R.string.pesdk_sticker_button_replace
      else -> R.string.pesdk_sticker_button_color
    }

    /**
     * There is no case for 14, so replace and every unknown id share the sticker tool icon.
     */
    private fun iconOf(id: Int) = when (id) {
      10 -> R.drawable.imgly_icon_option_contrast
      11 -> R.drawable.imgly_icon_option_saturation
      12 -> R.drawable.imgly_icon_option_brightness
      13 -> R.drawable.imgly_icon_tool_overlay
      else -> R.drawable.imgly_icon_tool_sticker
    }

    @JvmField
    val CREATOR: Parcelable.Creator<StickerOption> = object : Parcelable.Creator<StickerOption> {
      override fun createFromParcel(source: Parcel) = StickerOption(source)
      override fun newArray(size: Int) = arrayOfNulls<StickerOption>(size)
    }
  }
}
