/*
 * A brush panel option whose thumbnail is drawn from a stored color rather than a fixed image. The
 * color comes from the constructor, the parcel or setColor, and every thumbnail request tints a
 * background and fill image pair with it. writeToParcel writes the color after the superclass
 * fields, and the parcel constructor reads it back in that same order, so the two must stay in
 * step.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.brush.R
import ly.img.android.pesdk.utils.ColorFillSource

class BrushColorOption : BrushOption {

  /**
   * Background and fill drawables that are combined into the colored thumbnail; built once per
   * instance.
   */
  private val colorFillSource: ColorFillSource = ColorFillSource(
    ImageSource.create(R.drawable.imgly_icon_option_selected_brush_color_bg),
    ImageSource.create(R.drawable.imgly_icon_option_selected_brush_color_fill)
  )
  private var color: Int

  constructor(id: Int, color: Int) : super(id, R.string.pesdk_brush_button_color) {
    this.color = color
  }

  /**
   * Constructor for parcelable
   */
  constructor(parcel: Parcel) : super(parcel) {
    this.color = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }

  /**
   * Delegates to the sized overload, which ignores its width argument, so the 1 has no effect on
   * the result.
   */
  override fun getThumbnailBitmap(): Bitmap = getThumbnailBitmap(1)

  override fun getThumbnailBitmap(maxWidth: Int): Bitmap = colorFillSource.getColoredBitmap(color)

  /**
   * Only stores the value; the new color shows up at the next getThumbnailBitmap call.
   */
  fun setColor(color: Int) {
    this.color = color
  }

  /**
   * Unlike BrushOption, which reports true, the thumbnail here follows the current color.
   */
  override fun hasStaticThumbnail() = false


  override fun isSelectable() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushColorOption> = object : Parcelable.Creator<BrushColorOption> {
      override fun createFromParcel(source: Parcel) = BrushColorOption(source)
      override fun newArray(size: Int) = arrayOfNulls<BrushColorOption>(size)
    }
  }
}
