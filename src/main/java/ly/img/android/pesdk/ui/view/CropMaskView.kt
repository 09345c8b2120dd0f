/*
 * Draws a filled circle with a thin outline at the view's center, sized from its width and
 * padding. Fill and outline colors come from optional ColorStateLists and are resolved again
 * whenever the drawable state changes. A single paint is reconfigured for each pass.
 */
package ly.img.android.pesdk.ui.view

import android.content.res.ColorStateList
import android.graphics.Paint
import ly.img.android.pesdk.ui.transform.R

class CropMaskView: android.view.View {

  internal var strokeColorStateList: ColorStateList? = null
  private var currentStrokeColor: Int = 0

  internal var fillColorStateList: ColorStateList? = null
  private var currentFillColor: Int = 0

  val paint by lazy { Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }
  }
  private val uiDensity: Float = resources.displayMetrics.density

  @JvmOverloads
  constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    setWillNotDraw(false)
    // Reads the CropAspectView styleable, so this view takes the same strokeColor and fillColor
    // attributes.
    val typedArray = attrs?.let { context.theme.obtainStyledAttributes(attrs, ly.img.android.pesdk.ui.transform.R.styleable.CropAspectView, defStyleAttr, 0) }
    strokeColorStateList = typedArray?.getColorStateList(ly.img.android.pesdk.ui.transform.R.styleable.CropAspectView_strokeColor)
    fillColorStateList = typedArray?.getColorStateList(R.styleable.CropAspectView_fillColor)

    drawableStateChanged()
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()
    val drawableState = getDrawableState()
    strokeColorStateList?.let {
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

    val strokeWidth = STROKE_WIDTH_IN_DP * uiDensity
    val cx = width / 2f
    val cy = height / 2f
    val magicNumber = 0.65f
    // The radius is half the width minus the largest of the left, top and bottom padding, then
    // scaled by 0.65. For example, width 200 with padding 20 gives (100 - 20) * 0.65 = 52.
    val radius = (cx - Math.max(paddingLeft, Math.max(paddingTop, paddingBottom))) * magicNumber

    // The fill radius is one stroke width smaller than the outline radius drawn below.
    canvas?.drawCircle(cx, cy, radius - strokeWidth, paint)

    paint.color = currentStrokeColor
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = strokeWidth

    canvas?.drawCircle(cx, cy, radius, paint)
  }

  companion object {
    private val STROKE_WIDTH_IN_DP = 0.5f
  }
}
