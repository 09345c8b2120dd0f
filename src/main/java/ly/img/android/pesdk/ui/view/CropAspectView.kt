/*
 * Draws a rectangle with a set width-to-height ratio inside the view's padding, first as a fill
 * and then as a thin outline in a second color. Both colors come from optional ColorStateLists
 * read from layout attributes. They are resolved again whenever the drawable state changes.
 */
package ly.img.android.pesdk.ui.view

import android.content.res.ColorStateList
import android.graphics.Paint
import ly.img.android.pesdk.ui.transform.R

class CropAspectView: android.view.View {

  internal var strokeColorStateList: ColorStateList? = null
  private var currentStrokeColor: Int = 0

  internal var fillColorStateList: ColorStateList? = null
  private var currentFillColor: Int = 0

  /**
   * Ratio passed to generateCenteredRect as aspect:1; the setter calls invalidate so the next
   * onDraw uses the new value.
   */
  var aspect = 0f
    set(value) {
      field = value
      invalidate()
    }


  val paint by lazy { Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }
  }
  private val uiDensity: Float = resources.displayMetrics.density

  @JvmOverloads
  constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    setWillNotDraw(false)
    val typedArray = attrs?.let { context.theme.obtainStyledAttributes(attrs, ly.img.android.pesdk.ui.transform.R.styleable.CropAspectView, defStyleAttr, 0) }
    strokeColorStateList = typedArray?.getColorStateList(ly.img.android.pesdk.ui.transform.R.styleable.CropAspectView_strokeColor)
    fillColorStateList = typedArray?.getColorStateList(R.styleable.CropAspectView_fillColor)

    // Called here so the colors match the initial state before the first draw.
    drawableStateChanged()
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()
    val drawableState = getDrawableState()
    strokeColorStateList?.let {
      // Keeps the color already held when the list has no entry for the state; before any match
      // that color is 0.
      currentStrokeColor = it.getColorForState(drawableState, currentStrokeColor)
    }
    fillColorStateList?.let {
      currentFillColor = it.getColorForState(drawableState, currentFillColor)
    }
  }

  override
  fun onDraw(canvas: android.graphics.Canvas) {
    super.onDraw(canvas)

    paint.color = currentFillColor
    paint.style = Paint.Style.FILL
    paint.strokeWidth = 0f

    // Outline width in pixels; at density 2 the 0.5dp constant gives 1px.
    val strokeWidth = STROKE_WIDTH_IN_DP * uiDensity
    // The fill is sized one stroke width smaller and shifted by padding plus half a stroke,
    // floored to whole pixels. For example, paddingLeft 10 with a 1px stroke gives floor(10.5) =
    // 10.
    val fillCropRect = ly.img.android.pesdk.backend.model.chunk.MultiRect.generateCenteredRect(
        aspect.toDouble(), 1.0,
        width.toDouble() - paddingLeft - paddingRight - strokeWidth,
        height.toDouble() - paddingTop - paddingBottom - strokeWidth
    )
    fillCropRect.offset(Math.floor(paddingLeft + strokeWidth / 2.0).toFloat(), Math.floor(paddingTop + strokeWidth / 2.0).toFloat())
    canvas?.drawRect(fillCropRect, paint)

    // One paint serves both passes, so color, style and width are all set again before the outline
    // is drawn.
    paint.color = currentStrokeColor
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = strokeWidth

    val strokeCropRect = ly.img.android.pesdk.backend.model.chunk.MultiRect.generateCenteredRect(
        aspect.toDouble(), 1.0,
        width.toDouble() - paddingLeft - paddingRight,
        height.toDouble() - paddingTop - paddingBottom
    )
    strokeCropRect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
    canvas?.drawRect(strokeCropRect, paint)
    strokeCropRect.recycle()
  }

  companion object {
    private val STROKE_WIDTH_IN_DP = 0.5f
  }
}
