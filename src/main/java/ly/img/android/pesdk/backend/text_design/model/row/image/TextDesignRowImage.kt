package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Row with image and text.
 *
 * @property leftImage The left image that should be drawn.
 * @property rightImage The right image that should be drawn.
 * @property imagePosition The position of the image.
 * @param words The [Words] object that stores the [Word]s.
 * @param width The line width.
 * @param attributes The attributes for the row.
 */
open class TextDesignRowImage(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    var leftImage: ImageSource? = null,
    var rightImage: ImageSource? = null,
    var imagePosition: ImagePosition = ImagePosition.left
) : TextDesignRowSingle(words, width, attributes) {

  /**
   * Recomputed on every read, and layout and textFrame both read it, so changes to the images or
   * words show up on the next access.
   */
  val imageSize: SizeValue
    get() {
      val size = leftImage?.size ?: ImageSize.ZERO

      // Only the first joined entry is measured. With no words, the image keeps its source size.
      val word = words.joined(1).firstOrNull()
      if (word != null) {
        val thisFont = DrawableFont(attributes.font)
        // Measured at text size 1000, the same size render draws at, so text and image proportions
        // stay consistent.
        val rowBitmapTextBounds = thisFont.boundsOf(
            word,
            1000f
        )

        val t = if (rightImage != null) {
          2
        } else {
          1
        }

        // With a right image the pair is fitted as one block twice as wide. For example, a 40×50
        // image is passed as 80×50, and the returned width is halved back to one image.
        val newSize = TextDesignUtils.fitTwoInWidth(
            frame.width,
            size.width.toFloat() * t,
            size.height.toFloat(),
            rowBitmapTextBounds.width,
            rowBitmapTextBounds.height
        )

        return SizeValue(newSize[0] / t, newSize[1])
      }


      return SizeValue(size)
    }

  /**
   * The text area is narrowed by the image width on each side that holds an image. A single right
   * image narrows the frame from the right.
   */
  override val textFrame: MultiRect
    get() = MultiRect.obtain(super.textFrame).apply {
      imageSize.apply {
        if (rightImage == null) {
          when (imagePosition) {
            ImagePosition.right -> {
              right -= width
            }
            ImagePosition.left -> {
              left += width
            }
          }
        } else {
          left += width
          right -= width
        }
      }
    }

  override fun calculateLayoutElements(): MutableList<TextDesignElement> {
    val layoutElements = super.calculateLayoutElements()
    // Without words there is no text element to put the images beside, so the row stays empty,
    // as a text row without words does.
    if (layoutElements.isEmpty()) return layoutElements
    val imageElementFrame = MultiRect.obtain().apply {
      top = frame.top
      left = frame.left
      right = left + imageSize.width
      bottom = top + imageSize.height
    }

    // A single right image sits after the text, starting at the text frame's width from the row's
    // left edge.
    if (rightImage == null && imagePosition == ImagePosition.right) {
      imageElementFrame.offset(textFrame.width, 0f)
    }

    // Order matters: render reads elements[0] as the text, [1] as the left image and [2] as the
    // right image.
    layoutElements.add(
        TextDesignElement(
            "stickerClock",
            imageElementFrame,
            attributes.font
        )
    )

    if (rightImage != null) {
      layoutElements.firstOrNull()?.let {
        val frameRight = MultiRect.obtain(imageElementFrame)
            .apply {
              offset(it.frame.width - width, top)
            }

        layoutElements.add(
            TextDesignElement(
                "stickerClock",
                frameRight,
                attributes.font
            )
        )
      }
    }

    return layoutElements
  }

  override fun render(canvas: Canvas) {
    // A row without words has no elements and draws nothing.
    val textElement = getElements().firstOrNull() ?: return
    val imageElement = getElements()[1]


    canvas.apply {
      save()

      val text = textElement.text

      val thisFont = DrawableFont(textElement.font)

      val textPaint = TextPaint().apply {
        typeface = thisFont.font

        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT

        textAlign = attributes.alignment
        textSize = 1000f
        color = attributes.textColor
      }

      // Drawn at text size 1000, the size imageSize measured with.
      drawTextAccurateInFrame(
          text,
          textPaint,
          textFrame(textElement, 1000f),
          true
      )

      restore()
    }

    val imagePaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      // Images take the text colour so they match the text.
      setTintColorFilter(attributes.textColor)
    }

    leftImage?.let { imageSource ->
      val destination = MultiRect.obtain(imageElement.frame)
      canvas.drawImage(
          imageSource,
          destination,
          imagePaint,
          ImageDrawMode.FIT
      )
      destination.recycle()
    }

    if (getElements().size > 2) {
      val imageElement = getElements()[2]

      // Moves the stored element's frame to the text element's right edge on every render, so the
      // frame set during layout only supplies the size.
      imageElement.frame.offsetTo(getElements()[0].frame.right, imageElement.frame.top)


      rightImage?.let { image ->
        val frameRight = MultiRect.obtain(imageElement.frame)
        canvas.drawImage(
            image,
            frameRight,
            imagePaint,
            ImageDrawMode.FIT
        )
        frameRight.recycle()
      }
    }
  }

  enum class ImagePosition {
    left,
    right
  }
}
