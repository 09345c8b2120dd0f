/*
 * Draws one L-shaped corner marker of the bounding box and reports how far a touch is from the
 * corner point. Its size is fixed by the companion constants. Its reported rotation adds a quarter
 * turn per corner type, so one path shape serves all four corners.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.core.content.res.ResourcesCompat

import ly.img.android.IMGLY
import ly.img.android.R
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * This ui element draws and handles one edge of a bounding box.
 */
class EdgeUIElement(val type: Type) : TouchableUIElement() {

    private val path: Path = Path()
    private var storedRotation: Float = 0f

    init {
        touchable = true

        paint.apply {
            color = EDGE_COLOR
            style = Paint.Style.STROKE
            strokeWidth = TransformUILayer.EDGE_THICKNESS * uiDensity
        }

        // The path is built once from the width and height at construction, so later changes to
        // the size constants do not reshape an existing marker.
        path.apply {
            moveTo(0f, height)
            lineTo(0f, 0f)
            lineTo(width, 0f)
        }
    }

    /**
     * The size is derived from the constants times uiDensity, and writing it throws.
     */
    override var width: Float get() {
        return EDGE_WIDTH_IN_DP * uiDensity
    }

    set(width) {
        throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
    }

    override var height: Float get() {
        return EDGE_HEIGHT_IN_DP * uiDensity
    }

    set(height) {
        throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
    }

    override val mainColor: Int get() {
        return paint.color
    }

    /**
     * Caller rotation is kept in storedRotation and passed on to the rotation that super keeps.
     */
    override var rotation: Float set(value) {
        storedRotation = value
        super.rotation = value
    }

    get() {
        // For example, a TOP_RIGHT marker whose stored rotation is 30 reports 120, which turns the
        // top-left shape to face the top-right corner.
        return super.rotation + when (type) {
            Type.TOP_LEFT -> 0
            Type.TOP_RIGHT -> 90
            Type.BOTTOM_RIGHT -> 180
            Type.BOTTOM_LEFT -> 270
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    /**
     * Maps the touch into this marker's local coordinates through localTransformation and returns
     * its distance from the local origin, where the two strokes of the L meet.
     */
    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        // The vector comes from a pool and is recycled before returning.
        val localPos = TransformedVector.obtain()

        localPos.updateTransformation(localTransformation)
        localPos.setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)

        val touchDistance = VectorUtils.distance(0f, 0f, localPos.sourcePositionX, localPos.sourcePositionY)

        localPos.recycle()

        return touchDistance
    }

    enum class Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    companion object {
        @JvmField
        var EDGE_WIDTH_IN_DP = 14f
        @JvmField
        var EDGE_HEIGHT_IN_DP = EDGE_WIDTH_IN_DP
        @JvmField
        var EDGE_COLOR = ResourcesCompat.getColor(IMGLY.getAppResource(), R.color.imgly_sprite_handle_thumb_color, IMGLY.getAppContext().theme)
    }
}
