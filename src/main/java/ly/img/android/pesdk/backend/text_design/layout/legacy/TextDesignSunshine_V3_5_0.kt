/*
 * Sunshine design variant for legacy version 3.5.0 that fixes its geometry in both constructors:
 * top and bottom insets become zero, left and right 0.3, and the relative form height 0.025, with
 * the version reported as 3.5.0.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

internal open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {
  constructor(): super() {
    relativeInsets.apply {
      top = 0.0f
      left = 0.3f
      bottom = 0.0f
      right = 0.3f
    }
    relativeFormHeight = RELATIVE_FORM_HEIGHT
  }
  
  /**
   * These assignments run after super(parcel), so any insets or form height the superclass
   * restored are replaced by the fixed values.
   */
  constructor(parcel: Parcel) : super(parcel) {
    relativeInsets.apply {
      top = 0.0f
      left = 0.3f
      bottom = 0.0f
      right = 0.3f
    }
    relativeFormHeight = RELATIVE_FORM_HEIGHT
  }
  
  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignSunshine_V3_5_0> {
      override fun createFromParcel(source: Parcel) = TextDesignSunshine_V3_5_0(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignSunshine_V3_5_0>(size)
    }
    private var RELATIVE_FORM_HEIGHT = 0.025f
  }
  
  override fun getLegacyVersion(): SemVersion = SemVersion(3, 5, 0)
}
