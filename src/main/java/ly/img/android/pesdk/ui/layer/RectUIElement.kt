/*
 * Draws an outlined rectangle with the stroke color and thickness from TransformUILayer, pivoting
 * around its centre, and treats a touch as either on it or not.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This ui element draws an outlined rectangle.
 */
class RectUIElement : TouchableUIElement() {

    init {
        relativePivot[0] = 0.5f
        relativePivot[1] = 0.5f

        paint.apply {
            color = TransformUILayer.LINE_COLOR
            style = Paint.Style.STROKE
            strokeWidth = TransformUILayer.EDGE_THICKNESS * uiDensity
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width, height, paint)
    }

    /**
     * The hit area is a box around x and y that reaches out on each side by width, or height,
     * passed through butMin with the touch tolerance. The touch is tested in source coordinates,
     * without the local transform.
     */
    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val rect = MultiRect.obtain(
            x - (width butMin (TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity)),
            y - (height butMin (TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity)),
            x + (width butMin (TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity)),
            y + (height butMin (TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity))
        )

        val contains = rect.contains(vectorPos.sourcePositionX, vectorPos.sourcePositionY)
        rect.recycle()

        // The result is binary: 0 inside the box and Float.MAX_VALUE outside.
        return if (contains) 0f else Float.MAX_VALUE
    }

    /**
     * Reports the current paint color, which the init block set to TransformUILayer.LINE_COLOR.
     */
    override val mainColor get() = paint.color
}
