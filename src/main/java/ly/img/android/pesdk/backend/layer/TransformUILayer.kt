/*
 * Works entirely in screen coordinates. On each draw and at each gesture start, it refreshes the
 * world transformation from the show state, maps the crop from TransformSettings to a screen rect
 * and lays the frame, corner handles and grid out on it. During a drag, the new screen rect is
 * built from the rect stored at the checkpoint plus the total screen movement, then handed back to
 * TransformSettings with the same transformation. The release calls notifyCropChanged once, and
 * only if a corner drag or a move was active.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.LineUIElement
import ly.img.android.pesdk.ui.layer.RectUIElement
import ly.img.android.pesdk.ui.layer.TouchableUIElement
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The crop tool's layer: draws the crop rect on screen with its corner handles and a thirds grid,
 * darkens the image outside it, and turns a drag of a corner (or of the inside) into a new crop
 * rect on [TransformSettings].
 */
class TransformUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    private val transformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    /**
     * One handle for each EdgeUIElement.Type value.
     */
    private val edges = EdgeUIElement.Type.values().map { EdgeUIElement(it) }
    private val rectElement = RectUIElement()
    /**
     * Indices 0 and 1 are the vertical thirds lines, 2 and 3 the horizontal ones.
     */
    private val gridLines = List(4) { LineUIElement(LINE_COLOR, GRID_THICKNESS) }

    private val maskPaint = Paint().apply {
        style = Paint.Style.FILL
        color = MASK_COLOR
    }

    /** The crop rect in screen coordinates at the last checkpoint. */
    private val startScreenRect = MultiRect.permanent()
    /**
     * The corner held by the current drag, or null when no corner is held. isMoving is true when
     * the whole rect is dragged instead.
     */
    private var dragEdge: EdgeUIElement.Type? = null
    private var isMoving = false

    override fun isRelativeToCrop(): Boolean = false

    /**
     * Nothing to store, because the layer takes the crop from TransformSettings in screen space.
     */
    override fun setImageRect(rect: Rect) {}

    private fun obtainScreenCropRect(): MultiRect {
        // The transformation is refreshed here on every call, so the rect matches the current show
        // state. The caller owns the returned pooled rect and must recycle it.
        val worldTransformation = showState.obtainWorldTransformation()
        transformation.set(worldTransformation)
        worldTransformation.recycle()
        return transformSettings.getFitRect(MultiRect.obtain(), transformation)
    }

    private fun updateElements(rect: MultiRect) {
        rectElement.setSize(rect.width(), rect.height())
        rectElement.setPos(rect.centerX(), rect.centerY())
        edges.forEach {
            when (it.type) {
                EdgeUIElement.Type.TOP_LEFT -> it.setPos(rect.left, rect.top)
                EdgeUIElement.Type.TOP_RIGHT -> it.setPos(rect.right, rect.top)
                EdgeUIElement.Type.BOTTOM_RIGHT -> it.setPos(rect.right, rect.bottom)
                EdgeUIElement.Type.BOTTOM_LEFT -> it.setPos(rect.left, rect.bottom)
            }
        }
        for (i in 0..1) {
            // Example: a rect from x 0 to x 300 gives vertical lines at x 100 and x 200.
            val x = rect.left + rect.width() * (i + 1) / 3f
            val y = rect.top + rect.height() * (i + 1) / 3f
            gridLines[i].setPos(x, rect.top, x, rect.bottom, LineUIElement.ThicknessDirection.CENTER)
            gridLines[i + 2].setPos(rect.left, y, rect.right, y, LineUIElement.ThicknessDirection.CENTER)
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        if (!isEnabled) return
        val rect = obtainScreenCropRect()
        updateElements(rect)

        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // The four strips cover the canvas outside the crop rect without overlapping: full-width
        // bands above and below, then the two sides between rect.top and rect.bottom. The mask
        // colour is therefore applied only once at every point.
        canvas.drawRect(0f, 0f, w, rect.top, maskPaint)
        canvas.drawRect(0f, rect.bottom, w, h, maskPaint)
        canvas.drawRect(0f, rect.top, rect.left, rect.bottom, maskPaint)
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, maskPaint)

        gridLines.forEach { it.draw(canvas) }
        rectElement.draw(canvas)
        edges.forEach { it.draw(canvas) }
        // The rect came from the pool in obtainScreenCropRect and goes back after drawing.
        rect.recycle()
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {
        val screenEvent = event.screenEvent
        if (event.isCheckpoint) {
            val rect = obtainScreenCropRect()
            startScreenRect.set(rect)
            updateElements(rect)
            // Only the first pointer picks the corner.
            val pos = screenEvent.getPosition(0)
            // The edges map the touch from the screen into their own space themselves.
            val touch = TransformedVector.obtain().apply { setSource(pos[0], pos[1]) }
            // The nearest handle is chosen but only counts if the touch lies within its tolerance.
            // Otherwise dragEdge stays null.
            val nearest = edges.minByOrNull { it.getTouchDistanceInPixel(touch) }
            dragEdge = nearest?.takeIf { it.isTouchInsideTolerance(touch) }?.type
            touch.recycle()
            // Moving the whole rect needs one pointer, no corner and a touch inside the crop rect.
            // Any other gesture leaves both flags unset, so its moves are ignored.
            isMoving = dragEdge == null && screenEvent.pointerCount == 1 && rect.contains(pos[0], pos[1])
            rect.recycle()
        } else if (event.isRelease) {
            // Crop listeners are notified once per gesture, at release, not on every move.
            if (dragEdge != null || isMoving) transformSettings.notifyCropChanged()
            dragEdge = null
            isMoving = false
        } else if (dragEdge != null || isMoving) {
            val diff = screenEvent.obtainTransformDifference()
            // Each move starts again from the checkpoint rect, because diff holds the total
            // movement since the gesture began.
            val rect = MultiRect.obtain(startScreenRect)
            // Smallest allowed side in pixels, twice the touch tolerance. For example, a 10 dp
            // tolerance at density 3 gives 60 px.
            val minSize = 2 * TouchableUIElement.TOUCH_TOLERANCE_IN_DP * uiDensity
            when (dragEdge) {
                EdgeUIElement.Type.TOP_LEFT -> {
                    // Each dragged side is clamped to stay at least minSize from the opposite
                    // side. Example: left 100, right 200, minSize 60 and a drag of +80 give
                    // min(180, 140) = 140.
                    rect.left = Math.min(rect.left + diff.xDiff, rect.right - minSize)
                    rect.top = Math.min(rect.top + diff.yDiff, rect.bottom - minSize)
                }
                EdgeUIElement.Type.TOP_RIGHT -> {
                    rect.right = Math.max(rect.right + diff.xDiff, rect.left + minSize)
                    rect.top = Math.min(rect.top + diff.yDiff, rect.bottom - minSize)
                }
                EdgeUIElement.Type.BOTTOM_RIGHT -> {
                    rect.right = Math.max(rect.right + diff.xDiff, rect.left + minSize)
                    rect.bottom = Math.max(rect.bottom + diff.yDiff, rect.top + minSize)
                }
                EdgeUIElement.Type.BOTTOM_LEFT -> {
                    rect.left = Math.min(rect.left + diff.xDiff, rect.right - minSize)
                    rect.bottom = Math.max(rect.bottom + diff.yDiff, rect.top + minSize)
                }
                // A drag from inside the rect moves it and keeps its size.
                null -> rect.offset(diff.xDiff, diff.yDiff)
            }
            // TransformSettings receives the screen rect together with the transformation used to
            // compute it at the checkpoint.
            transformSettings.setFitRect(transformation, rect)
            rect.recycle()
            diff.recycle()
            postInvalidateUi()
        }
    }

    companion object {
        /** Thickness of the crop frame and its corner handles, in dp. */
        @JvmField
        var EDGE_THICKNESS = 2f
        /**
         * GRID_THICKNESS and LINE_COLOR are read only when a layer builds its grid lines, so later
         * changes reach only new layers.
         */
        @JvmField
        var GRID_THICKNESS = 1f
        @JvmField
        var LINE_COLOR = 0xCCFFFFFF.toInt()
        /**
         * Read only when the mask paint is built, so a change reaches only new layers.
         */
        @JvmField
        var MASK_COLOR = 0x99000000.toInt()
    }
}
