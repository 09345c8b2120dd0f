/*
 * Builds a text design layout once at a fixed reference width of 1000 and then draws it at any
 * destination width by scaling. `createLayout` must run before `drawToCanvas` or
 * `calculateAspect`, because both throw when no layout data exists. Drawing renders the background
 * at destination pixel size and then scales the canvas. It places each row at the left inset and a
 * running vertical offset, shears it, recolors it and renders it. In inverted mode everything is
 * drawn white, and a final SRC_OUT fill turns the drawn shapes into holes in a solid color.
 */
package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked

class TextDesignRenderer(private val stateHandler: StateHandler) {
  /**
   * The seed is stored so each draw hands the background a PseudoRandom built from the same seed.
   */
  private var seed: Long = 0
  val paint: Paint by lazy {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
      style = Paint.Style.FILL
    }
  }

  private var layoutData: TextDesignLayoutData? = null


  fun getHasLayout() = layoutData != null

  fun createLayout(layout: TextDesign, text: String, seed: Long) {
    this.seed = seed
    layout.bindStateHandler(stateHandler)
    layout.setSeed(seed)
    // Layout happens at REFERENCE_WIDTH, so every later draw only needs to scale.
    this.layoutData = layout.generateLayoutData(text, REFERENCE_WIDTH)
  }


  fun drawToCanvas(canvas: Canvas, destinationWidth: Float, color: Int, isInverted: Boolean) {
    // For example, a destination width of 500 gives a scale of 0.5.
    val scaleFactor: Float = destinationWidth / REFERENCE_WIDTH
    val aspect = calculateAspect()

    val data = layoutData ?: throw RuntimeException("generate layout first")
    val destWidth = Math.round(destinationWidth).toFloat()
    // The height comes from the layout aspect: a width of 500 with an aspect of 2 gives 250.
    val destHeight = Math.round(destWidth / aspect).toFloat()

    // Scale a copy, so the relative insets of the layout stay untouched
    val textMarginRelative = MultiRect.obtain().apply {
      top = data.relativeInsets.top
      left = data.relativeInsets.left
      bottom = data.relativeInsets.bottom
      right = data.relativeInsets.right
    }.scaleSize(REFERENCE_WIDTH)

    // Offsets stay in reference units because rows are drawn after the canvas is scaled.
    var offsetY = textMarginRelative.top

    val lineSpacing = data.relativeLineSpacing * REFERENCE_WIDTH

    canvas.save()
    try {
      // The background is drawn before scaling, directly in destination pixels.
      data.background?.render(canvas, SizeValue(destWidth, destHeight), data.relativeInsets, if (isInverted) Color.WHITE else color, PseudoRandom(seed))
      canvas.scale(scaleFactor, scaleFactor)
      val transform = Transformation.obtain()
      for (row in data.rows) {
        canvas.save()
        transform.reset()
        transform.postTranslate(textMarginRelative.left, offsetY)
        // A skew of (0, angle) shifts y in proportion to x, so the row slants vertically.
        transform.postSkew(0f, row.shearingAngle)
        canvas.concat(transform)
        row.attributes.textColor = if (isInverted) Color.WHITE else color
        row.attributes.tintColor = if (isInverted) Color.WHITE else color
        if (row is TextDesignRowMasked) {
          row.backgroundColor = if (isInverted) Color.WHITE else color
          row.usedInInvertedLayout = isInverted
        }
        row.willRender(canvas)
        row.render(canvas)
        row.didRender(canvas)
        canvas.restore()
        // The next row starts below this one's height plus the line spacing.
        offsetY += row.size.height + lineSpacing
      }
      transform.recycle()
    } finally {
      // Restores the outer save even if a row's rendering throws.
      canvas.restore()
    }

    // Fill inverted
    if (isInverted) {
      // SRC_OUT keeps the color only where nothing was drawn, so the white content becomes
      // transparent. The one-unit overhang covers edge pixels after rounding.
      val fillBounds = MultiRect.obtain(-1f, -1f, destWidth + 1f, destHeight + 1f)
      paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
      paint.color = color
      canvas.drawRect(fillBounds, paint)
      fillBounds.recycle()
    }
  }


  fun calculateAspect(): Float {
    val data = layoutData ?: throw RuntimeException("generate layout first")
    val size = data.size ?: throw RuntimeException("generate layout first")
    val w = size.width
    val h = size.height
    // The aspect is width over height of the generated layout size.
    return w / h
  }


  companion object {
    const val REFERENCE_WIDTH = 1000f
  }
}
