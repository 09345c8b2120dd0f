package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.text_design.R

/**
 * The quick option that inverts the text design (the text cut out of a filled background); it is
 * shown selected while the design is inverted.
 */
class TextDesignInvertOption : ToggleOption {

  constructor(id: Int) : super(id, R.string.pesdk_textDesign_button_invert, R.drawable.imgly_icon_tool_text_design)

  constructor(parcel: Parcel) : super(parcel)

  override fun isSelectable() = true

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignInvertOption> = object : Parcelable.Creator<TextDesignInvertOption> {
      override fun createFromParcel(source: Parcel) = TextDesignInvertOption(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignInvertOption>(size)
    }
  }
}
