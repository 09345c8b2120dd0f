/*
 * Draws a plain shape in place of text inside a text design row: a filled rect, one or two rounded
 * bars, or an "=" pair of bars whose top or bottom bar can be a row of dots. The constructor sets
 * the row's height and shearing angle, and `type` picks the shape. `calculateLayoutElements` gives
 * the layout one empty-text element that covers the text frame, so the row takes up space without
 * drawing glyphs. `render` takes the color from the attributes on each call. It then draws into
 * `frame`, using pooled `MultiRect` instances and recycling them once drawn.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowForm(width: Float, height: Float, shearingAngle: Float = 0f, protected var type: FormType)
  : TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {

  /**
   * The parent constructor is given only the width, so the height is set on `size` here.
   */
  init {
    size.height = height
    this.shearingAngle = shearingAngle
  }

  /**
   * Created on first use; its color is taken again from the attributes on every render.
   */
  val paint: Paint by lazy {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
      color = attributes.textColor
      style = Paint.Style.FILL
    }
  }

  override fun calculateLayoutElements(): List<TextDesignElement> {
    return arrayListOf(TextDesignElement("", textFrame, attributes.font))
  }


  override fun render(canvas: Canvas) {
    // The renderer writes `attributes.textColor` just before each render, so the lazily built
    // paint must pick up that color again here.
    paint.color = attributes.textColor
    when (type) {


      // Draw a normal rect
      FormType.rect -> {
        canvas.drawRect(frame, paint)
      }
      FormType.longLine -> {
        // The bar fills the top half of the frame, and a corner radius of half its height gives it
        // fully round ends.
        val height = frame.height / 2f
        val bar = MultiRect.obtain()
        bar.top = frame.top
        bar.left = frame.left
        bar.right = frame.left + frame.width
        bar.bottom = bar.top + height

        canvas.drawRoundRect(bar, bar.height / 2f, bar.height / 2f, paint)
        bar.recycle()
      }
      FormType.longAndShortLine -> {
        // With a frame height of 100, the big bar is 20 high and spans top+20 to top+40. The small
        // bar is 15 high and ends at the frame bottom. A padding of .5 makes the small bar half
        // the frame's width, centered.
        val heightBig = frame.height / 5f
        val heightIs = heightBig * .75f
        val centeredPadding = .5f
        val bigBar = MultiRect.obtain()
        bigBar.top = frame.top + heightBig
        bigBar.left = frame.left
        bigBar.right = bigBar.left + frame.width
        bigBar.bottom = bigBar.top + heightBig

        val smallBar = MultiRect.obtain()
        smallBar.top = frame.bottom - heightIs
        smallBar.left = frame.centerX() - frame.width * (.5f * (1 - centeredPadding))
        smallBar.right = frame.centerX() + frame.width * (.5f * (1 - centeredPadding))
        smallBar.bottom = smallBar.top + heightIs

        canvas.drawRoundRect(bigBar, bigBar.height() / 2f, bigBar.height() / 2f, paint)
        canvas.drawRoundRect(smallBar, smallBar.height() / 2f, smallBar.height() / 2f, paint)

        bigBar.recycle()
        smallBar.recycle()
      }
      // Draw the "=" symbol
      FormType.doubleRect, FormType.doubleRectFirstPunctuated, FormType.doubleRectSecondPunctuated -> {
        // The frame is split into thirds: the top bar fills the first, the middle third stays
        // empty as the gap, and the bottom bar fills the last.
        val height = frame.height / 3
        val topBar = MultiRect.obtain()
        topBar.top = frame.top
        topBar.left = frame.left
        topBar.right = topBar.left + frame.width
        topBar.bottom = topBar.top + height

        val bottomBar = MultiRect.obtain()
        bottomBar.top = frame.top + 2 * height
        bottomBar.left = frame.left
        bottomBar.right = bottomBar.left + frame.width
        bottomBar.bottom = bottomBar.top + height

        when(type){
          FormType.doubleRect -> {
            canvas.drawRect(topBar, paint)
            canvas.drawRect(bottomBar, paint)
          }
          FormType.doubleRectFirstPunctuated -> {
            fillRectHorizontalPunctuated(topBar, canvas)
            canvas.drawRect(bottomBar, paint)
          }
          FormType.doubleRectSecondPunctuated -> {
            canvas.drawRect(topBar, paint)
            fillRectHorizontalPunctuated(bottomBar, canvas)
          }
          else ->{
            // The outer branch lets in only the three double-rect types, so this case is never
            // reached from it.
            throw RuntimeException()
          }
        }
        topBar.recycle()
        bottomBar.recycle()
      }
    }
  }

  private fun fillRectHorizontalPunctuated(rect: MultiRect, canvas: Canvas) {
    // Dot radius is half the rect height. Centers start one radius inside the left edge and step
    // by four radii, leaving a gap of two radii between dots. With a height of 10, centers fall at
    // left+5, left+25, and so on, while they stay below right-5.
    val p = rect.height / 2
    val startX = rect.left + p
    val endX = rect.right - p
    val y = rect.centerY()
    var x = startX

    while (x < endX) {
      canvas.drawCircle(x, y, p, paint)
      x += p * 4
    }
  }

  enum class FormType {
    rect,
    doubleRect,
    doubleRectFirstPunctuated,
    doubleRectSecondPunctuated,
    longLine,
    longAndShortLine,
  }
}
