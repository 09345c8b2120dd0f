/*
 * Draws one tinted image as a whole row, with no text. The row is built with empty words and the
 * dummy attributes, so its height is not derived from text; it is set from the constructor. Layout
 * yields a single element with empty text placed on a copy of the text frame. Rendering draws the
 * image into the text frame, tinted with the attributes' text color.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * A row that only contains one image that will be drawn.
 *
 * @property image The image that will be drawn.
 * @property drawingModeAspectFit If [drawingModeAspectFit] the image draw mode will be set to
 * [ImageDrawMode.CENTER]. Otherwise it is set to [ImageDrawMode.FIT].
 * @param width The line width.
 * @param height The line height.
 */
open class TextDesignRowSingleImage(
    width: Float,
    height: Float,
    protected var image: ImageSource = decorative1,
    protected var drawingModeAspectFit: Boolean = false
) : TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {
  /**
   * Runs after the superclass constructor, so the given height replaces whatever height the row's
   * size had before; the width reaches the superclass through the constructor call.
   */
  init {
    size.height = height
  }

  /**
   * There is always exactly one element, whatever the words are, and its frame is a new rect
   * obtained from the text frame, so later changes to that element's frame leave the text frame as
   * it was.
   */
  override fun calculateLayoutElements(): MutableList<TextDesignElement> {
    return arrayListOf(
        TextDesignElement(
            "",
            MultiRect.obtain(textFrame),
            attributes.font
        )
    )
  }

  override fun render(canvas: Canvas) {
    // Copies the mutable image into a local so the same image is drawn even if the property is
    // reassigned during the call.
    val image = image
    val textFrame = textFrame
    val paint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      setTintColorFilter(attributes.textColor)
    }

    canvas.drawImage(
        image,
        textFrame,
        paint,
        if (drawingModeAspectFit) ImageDrawMode.CENTER else ImageDrawMode.FIT
    )
  }

  /**
   * These are images shared by every instance, and decorative1 is the constructor's default image.
   */
  companion object {
    @JvmField
    val decorative1 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)
    @JvmField
    val decorative2 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)
    @JvmField
    val decorative3 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)
    @JvmField
    val decorative4 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)
    @JvmField
    val celebrate1 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03)
    @JvmField
    val celebrate2 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04)
    @JvmField
    val celebrate3 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
  }
}
