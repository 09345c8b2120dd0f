/*
 * Reproduces the Blocks Light text design under legacy version 3.5.0 by overriding row layout and
 * the reported version; the Parcel constructor and CREATOR let instances be restored from a Parcel
 * as this exact subclass.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

internal open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {
  constructor(): super()
  
  constructor(parcel: Parcel) : super(parcel)
  
  /**
   * Builds exactly one row per input line, in order: each row comes from randomLayoutRow with its
   * index, the width and attributes holding the font fontForRow picks, then gets layout() before
   * it is returned; an empty lines list gives an empty list.
   */
  override fun layoutRows(
    lines: ArrayList<Words>,
    width: Float
  ): List<TextDesignRow> = List(lines.size) { rowIndex ->
    randomLayoutRow(lines[rowIndex], rowIndex, width, TextDesignAttributes(fontForRow(rowIndex, lines[rowIndex]))).apply { layout() }
  }
  
  override fun getLegacyVersion(): SemVersion = SemVersion(3, 5, 0)
  
  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {
      override fun createFromParcel(source: Parcel) = TextDesignBlocksLight_V3_5_0(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight_V3_5_0>(size)
    }
  }
}
