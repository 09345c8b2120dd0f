/*
 * Draws a straight line as an element whose local x axis runs along the line, and measures how
 * close a touch is to it. setPos turns two end points into a position, a width equal to the line
 * length and a rotation. The thickness becomes the element height, set at construction. Drawing
 * uses color, which can be changed after construction, while mainColor keeps the constructor
 * value.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.res.ResourcesCompat

import kotlin.math.abs

import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * This ui element draws a line with a given thickness.
 */
class LineUIElement(color: Int = ResourcesCompat.getColor(
    PESDK.getAppResource(),
    R.color.imgly_sprite_handle_line_color, PESDK.getAppContext().theme
), thicknessInDp: Float = TransformUILayer.EDGE_THICKNESS) : TouchableUIElement() {

    override val mainColor = color

    var color: Int = mainColor

    /**
     * Made public so that setPos can store the line length and callers can resize the line.
     */
    public override var width: Float get() = super.width
    set(value) {
        super.width = value
    }

    fun setPos(
        startX: Float, startY: Float,
        endX: Float, endY: Float,
        type: ThicknessDirection
    ) {
        // The start point becomes the position. For ThicknessDirection.CENTER with a height of 4,
        // y grows by 2 and the vertical pivot is set to 0.5, so the y shift and the pivot always
        // use the same fraction of the height.
        x = startX
        y = startY + when (type) {
            ThicknessDirection.TOP -> 0f
            ThicknessDirection.CENTER -> height / 2f
            ThicknessDirection.BOTTOM -> height
        }
        pivotPoint[1] = when (type) {
            ThicknessDirection.TOP -> 0f
            ThicknessDirection.CENTER -> 0.5f
            ThicknessDirection.BOTTOM -> 1f
        }
        // For example, a line from (0, 0) to (30, 40) gets a width of 50.
        width = VectorUtils.distance(startX, startY, endX, endY)
        rotation = VectorUtils.getAngle(startX, startY, endX, endY) + 180f
    }

    /**
     * Where the line thickness lies relative to the given start and end positions.
     */
    enum class ThicknessDirection { TOP, CENTER, BOTTOM }

    /**
     * This runs after color has been initialized above it, so the paint can take that color.
     */
    init {
        pivotPoint[0] = 0.0f
        pivotPoint[1] = 0.0f
        // The height holds the thickness in pixels; for example, 2 dp at uiDensity 2 gives 4.
        height = (uiDensity * thicknessInDp)

        paint.apply {
            this.color = this@LineUIElement.color
            style = Paint.Style.STROKE
            strokeWidth = uiDensity * thicknessInDp
        }
    }

    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val localPos = TransformedVector.obtain()

        localPos.updateTransformation(localTransformation)
        localPos.setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)

        // The touch x must fall within the line length, widened at both ends by minXY, which is
        // the touch tolerance minus the width passed through butMin with 0. Outside that window
        // the distance is Float.MAX_VALUE.
        val minXY = (TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity - width) butMin 0f
        val minX = -minXY
        val maxX = width + minXY
        val distance: Float
        if (localPos.sourcePositionX in minX..maxX) {
            // The vertical distance is measured from the band of the line's height: with height 4
            // and a local y of 7, |2 - 7| - 2 = 3. Inside the band, the value is combined with 0
            // through butMin.
            distance = (abs(height / 2f - localPos.sourcePositionY) - height / 2f) butMin 0f
        } else {
            distance = Float.MAX_VALUE
        }

        localPos.recycle()
        return distance
    }

    override fun onDraw(canvas: Canvas) {
        // The color is copied into the paint on every draw, so a changed color shows on the next
        // frame. The line lies along the local x axis, and its position and rotation come from the
        // transform.
        paint.color = color
        canvas.drawLine(0f, 0f, width, 0f, paint)
    }
}
