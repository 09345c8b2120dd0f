/*
 * Describes a banderole as an image source, a font id and insets stored relative to width.
 * Instances are parcelable, writing and reading image, font id and insets in that order.
 * insets(width) turns the stored relative insets into a MultiRect scaled by the given width
 * through scaleSize. The companion holds four presets: small, celebrate1 and celebrate2 use 0.05
 * vertically and 0.2 horizontally, and rectangle uses 0.05 on every side.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.kotlin_extension.KParcelable

data class TextDesignBanderole(
  internal val image: ImageSource,
  internal val fontId: String,
  private val relativeInsets: MultiRect
) : KParcelable {
  /**
   * Must read in the order writeToParcel writes; each !! throws if the parcel held null for that
   * field.
   */
  constructor(p: Parcel) : this(
    p.readParcelable(ImageSource::class.java.classLoader)!!,
    p.readString()!!,
    p.readParcelable(MultiRect::class.java.classLoader)!!
  )
  
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(image, 0)
    dest.writeString(fontId)
    dest.writeParcelable(relativeInsets, 0)
  }
  
  /**
   * Scales a MultiRect obtained from relativeInsets rather than calling scaleSize on the stored
   * field.
   */
  fun insets(width: Float): MultiRect = MultiRect.obtain(relativeInsets).scaleSize(width)
  
  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(source: Parcel) = TextDesignBanderole(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBanderole>(size)
    }
    
    @JvmField val small = TextDesignBanderole(
      ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
      "imgly_font_campton_bold",
      MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      }
    )
    @JvmField val rectangle = TextDesignBanderole(
      ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
      "imgly_font_campton_bold",
      MultiRect.obtain().apply {
        top = 0.05f
        left = 0.05f
        bottom = 0.05f
        right = 0.05f
      }
    )
    @JvmField val celebrate1 = TextDesignBanderole(
      ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
      "imgly_font_rasa_500",
      MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      }
    )
    @JvmField val celebrate2 = TextDesignBanderole(
      ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
      "imgly_font_rasa_500",
      MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      }
    )
  }
}
