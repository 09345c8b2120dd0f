/*
 * Keeps a copy of the image rect and the world transformation, draws the focus outline from
 * FocusSettings on each UI pass, and writes gesture results back to FocusSettings. A gesture
 * starts at a checkpoint event, which stores the current focus values. Every following move sets
 * the focus to those stored values plus the total transform difference since the checkpoint, so
 * changes never pile up across moves. The focus hooks only request a redraw, and
 * onTransformationUpdated hands over to the base class, which refreshes the transformation.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.layer.LineUIElement
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * The focus tool's layer: shows where the sharp area lies (two circles for RADIAL, one line for
 * LINEAR, two lines for MIRRORED) and turns a drag into a move and a pinch into a scale and turn of
 * the focus on [FocusSettings].
 */
class FocusUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    private val focusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    /**
     * Image bounds in image coordinates, empty until setImageRect is called. Drawing and touch
     * handling do nothing while it is empty, which also keeps the divisions in onMotionEvent away
     * from a zero width.
     */
    private val imageRect = Rect()

    /**
     * Two reusable line elements: LINEAR uses the first one, MIRRORED uses both.
     */
    private val lines = List(2) { LineUIElement(LINE_COLOR, LINE_THICKNESS) }
    private val circlePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = LINE_COLOR
        isAntiAlias = true
    }

    /**
     * Focus values captured at the last checkpoint. Each move is applied relative to them.
     */
    private var startX = 0.0
    private var startY = 0.0
    private var startAngle = 0f
    private var startInner = 0.0
    private var startOuter = 0.0

    /**
     * The focus is placed relative to the full image, not to the crop.
     */
    override fun isRelativeToCrop(): Boolean = false

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        postInvalidateUi()
    }

    fun onTransformationUpdated(showState: EditorShowState) {
        onWorldTransformationChanged(showState)
    }

    fun onFocusModeChanged() = postInvalidateUi()

    fun onFocusAdjust() = postInvalidateUi()

    fun onFocusIntensityChanged() = postInvalidateUi()

    override fun onDrawUI(canvas: Canvas) {
        if (!isEnabled || imageRect.isEmpty) return
        // Example: with imageRect 0, 0, 1000, 500 and focus 0.5, 0.5, the centre is 500, 250 in
        // image space, which is then mapped to the screen.
        val center = floatArrayOf(
            imageRect.left + focusSettings.focusX.toFloat() * imageRect.width(),
            imageRect.top + focusSettings.focusY.toFloat() * imageRect.height()
        )
        transformation.mapPoints(center)
        // The radii are relative to the image's short side, as the blur (TransformedVector) takes them.
        val shortSide = Math.min(imageRect.width(), imageRect.height()).toFloat()
        val inner = transformation.mapRadius(focusSettings.getFocusInnerRadius().toFloat() * shortSide)
        val outer = transformation.mapRadius(focusSettings.getFocusOuterRadius().toFloat() * shortSide)
        val angle = transformation.mapRotation(focusSettings.focusAngle)
        // LINE_THICKNESS is in dp and is converted to pixels here on every pass.
        circlePaint.strokeWidth = LINE_THICKNESS * uiDensity

        when (focusSettings.focusMode) {
            FocusSettings.MODE.RADIAL -> {
                canvas.drawCircle(center[0], center[1], inner, circlePaint)
                canvas.drawCircle(center[0], center[1], outer, circlePaint)
            }
            FocusSettings.MODE.LINEAR -> drawLine(canvas, lines[0], center, angle, 0f, outer)
            FocusSettings.MODE.MIRRORED -> {
                // MIRRORED draws two parallel lines at -inner and +inner across the focus
                // direction, each reaching outer on both sides of the centre.
                drawLine(canvas, lines[0], center, angle, -inner, outer)
                drawLine(canvas, lines[1], center, angle, inner, outer)
            }
            else -> {}
        }
    }

    /** Draws a line of length 2 * halfLength at the given angle, shifted by offset across it. */
    private fun drawLine(canvas: Canvas, line: LineUIElement, center: FloatArray, angle: Float, offset: Float, halfLength: Float) {
        val rad = Math.toRadians(angle.toDouble())
        val dx = (Math.cos(rad) * halfLength).toFloat()
        val dy = (Math.sin(rad) * halfLength).toFloat()
        // The offset runs at right angles to the line, because (-sin, cos) is the direction (cos,
        // sin) turned by 90 degrees. Example: angle 0 and offset 10 give ox 0 and oy 10, so the
        // horizontal line moves 10 px down.
        val ox = (-Math.sin(rad) * offset).toFloat()
        val oy = (Math.cos(rad) * offset).toFloat()
        line.setPos(
            center[0] + ox - dx, center[1] + oy - dy,
            center[0] + ox + dx, center[1] + oy + dy,
            LineUIElement.ThicknessDirection.CENTER
        )
        line.draw(canvas)
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {
        if (imageRect.isEmpty) return
        if (event.isCheckpoint) {
            startX = focusSettings.focusX
            startY = focusSettings.focusY
            startAngle = focusSettings.focusAngle
            startInner = focusSettings.getFocusInnerRadius()
            startOuter = focusSettings.getFocusOuterRadius()
        } else if (!event.isRelease) {
            // The event is in image coordinates; the focus is relative to the image size.
            val diff = event.obtainTransformDifference()
            // Example: a drag of 100 px on a 1000 px wide image moves focusX by 0.1, and a scale
            // of 2 doubles both radii from their start values.
            focusSettings.setFocusPosition(
                startX + diff.xDiff / imageRect.width(),
                startY + diff.yDiff / imageRect.height(),
                startAngle + diff.angleDiff,
                startInner * diff.scale,
                startOuter * diff.scale
            )
            // The difference object comes from a pool and is handed back once its values are used.
            diff.recycle()
        }
        // A redraw is requested for every event, including the release.
        postInvalidateUi()
    }

    companion object {
        /**
         * The line elements and the circle colour take these values when a layer is built, while
         * the circle stroke reads the thickness on every draw.
         */
        @JvmField
        var LINE_THICKNESS = 2f
        @JvmField
        var LINE_COLOR = 0xCCFFFFFF.toInt()
    }
}
