/*
 * An alignment option for the text options panel that holds a Paint.Align and picks its icon from
 * that value, so the icon changes after setAlign. The alignment is written to the Parcel as its
 * ordinal after the superclass fields, and the Parcel constructor reads it back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.text.R

/**
 * The alignment option; its icon shows the alignment it holds.
 */
class TextStickerAlignOption : TextStickerOption {

  private var align: Paint.Align

  constructor(id: Int, align: Paint.Align) : super(id, R.string.pesdk_text_button_alignment) {
    this.align = align
  }

  constructor(parcel: Parcel) : super(parcel) {
    this.align = Paint.Align.values()[parcel.readInt()]
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(align.ordinal)
  }

  fun setAlign(align: Paint.Align) {
    this.align = align
  }

  /**
   * LEFT and RIGHT get their own icons, and CENTER, the only other Paint.Align value, falls to the
   * centre icon.
   */
  override fun getThumbnailSource(): ImageSource = ImageSource.create(
    when (align) {
      Paint.Align.LEFT -> R.drawable.imgly_icon_option_align_left
      Paint.Align.RIGHT -> R.drawable.imgly_icon_option_align_right
      else -> R.drawable.imgly_icon_option_align_center
    }
  )

  override fun hasStaticThumbnail() = true

  override fun isSelectable() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextStickerAlignOption> = object : Parcelable.Creator<TextStickerAlignOption> {
      override fun createFromParcel(source: Parcel) = TextStickerAlignOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStickerAlignOption>(size)
    }
  }
}
