/*
 * A colour option of the text options panel whose thumbnail is drawn from the colour it holds
 * rather than from a fixed icon. Id 4 gets the background colour name, and every other id gets the
 * text colour name. The colour is parcelled as an int after the superclass fields and read back in
 * that order, and setColor changes what the next thumbnail request draws.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.text.R
import ly.img.android.pesdk.utils.ColorFillSource

/**
 * The text colour (id 3) or background colour (id 4) option; its thumbnail shows the colour.
 */
class TextStickerColorOption : TextStickerOption {

  /**
   * Built once from the two drawables, and asked for a bitmap in the current colour on each
   * thumbnail request.
   */
  private val colorFillSource: ColorFillSource = ColorFillSource(
    ImageSource.create(R.drawable.imgly_icon_option_selected_sticker_color_bg),
    ImageSource.create(R.drawable.imgly_icon_option_selected_sticker_color_fill)
  )
  private var color: Int

  constructor(id: Int, color: Int) : super(
    id, if (id == 4) R.string.pesdk_text_button_backgroundColor else R.string.pesdk_text_button_color
  ) {
    this.color = color
  }

  constructor(parcel: Parcel) : super(parcel) {
    this.color = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }

  override fun getThumbnailBitmap(): Bitmap = getThumbnailBitmap(1)

  override fun getThumbnailBitmap(maxWidth: Int): Bitmap = colorFillSource.getColoredBitmap(color)

  fun setColor(color: Int) {
    this.color = color
  }

  override fun hasStaticThumbnail() = false

  override fun isSelectable() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextStickerColorOption> = object : Parcelable.Creator<TextStickerColorOption> {
      override fun createFromParcel(source: Parcel) = TextStickerColorOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStickerColorOption>(size)
    }
  }
}
