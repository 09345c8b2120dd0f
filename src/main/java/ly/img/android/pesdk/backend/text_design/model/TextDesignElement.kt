/*
 * Holds one placed text piece: its string, frame and font, a mutable scale starting at 1 and a
 * fixOffset flag that defaults to false.
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

data class TextDesignElement(
  val text: String,
  val frame: MultiRect,
  val font: FontAsset,
  var scale: Float = 1f,
  val fixOffset: Boolean = false
)
