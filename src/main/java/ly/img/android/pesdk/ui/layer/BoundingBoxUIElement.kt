/*
 * Draws a rectangular selection frame made of four corner markers and four straight lines, all
 * kept as children of a group element. The corners are created first with their companion ids and
 * added to the element list, then the four lines are added after them. When the group is sized,
 * onSize pins each corner to its corner of the width by height area. It then stretches each line
 * between the local bounds of two neighbouring corners, leaving a fixed gap at both ends. The
 * reported world size is the stored size plus padding on every side.
 */
package ly.img.android.pesdk.ui.layer

/**
 * This ui element will draw a bounding box in the current view.
 */
open class BoundingBoxUIElement : UIGroupElement() {

    /**
     * Each corner marker takes the matching companion id before it is added to elements.
     */
    private val edgeTopLeft = ELEMENT_TOP_LEFT.let {
        EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).apply { id = it }.alsoAddTo(elements)
    }
    private val edgeTopRight = ELEMENT_TOP_RIGHT.let {
        EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT).apply { id = it }.alsoAddTo(elements)
    }
    private val edgeBottomLeft = ELEMENT_BOTTOM_LEFT.let {
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT).apply { id = it }.alsoAddTo(elements)
    }
    private val edgeBottomRight = ELEMENT_BOTTOM_RIGHT.let {
        EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT).apply { id = it }.alsoAddTo(elements)
    }

    /**
     * Represents the 4 lines forming the rectangle.
     */
    private val lines = List(4) {
        LineUIElement(thicknessInDp = LINE_THICKNESS_IN_DP)
    }.alsoAddTo(elements)

    /**
     * The getter adds padding on both sides: at uiDensity 2 it returns the stored width plus 8 * 2
     * * 2 = 32. The setter stores the value unchanged, so reading it back after a write gives a
     * larger number than was written.
     */
    override var worldWidth: Float
        get() = super.worldWidth + PADDING_IN_DP * 2 * uiDensity
        set(value) {
            super.worldWidth = value
        }

    override var worldHeight: Float
        get() = super.worldHeight + PADDING_IN_DP * 2 * uiDensity
        set(value) {
            super.worldHeight = value
        }

    init {
        // The box must at least fit two edges and two line gaps per side
        minWorldWidth = (EdgeUIElement.EDGE_WIDTH_IN_DP * 2 + EDGE_LINE_GAP_IN_DP * 2) * uiDensity
        minWorldHeight = (EdgeUIElement.EDGE_HEIGHT_IN_DP * 2 + EDGE_LINE_GAP_IN_DP * 2) * uiDensity
        // The pivot is the centre of the box.
        relativePivot[0] = 0.5f
        relativePivot[1] = 0.5f
    }

    /**
     * The top-left corner is not moved here, and the other three are placed at the far x, the far
     * y or both. The line ends are read from the corners' bounds only after that, so this order
     * must be kept.
     */
    override fun onSize(width: Float, height: Float) {
        edgeTopRight.x = width
        edgeTopRight.y = 0f

        edgeBottomRight.x = width
        edgeBottomRight.y = height

        edgeBottomLeft.x = 0f
        edgeBottomLeft.y = height

        run {
            // These bounds objects come from obtainLocalBounds and are handed back with recycle
            // once the line is set, so they must not be kept past this block.
            val topLeftEdgeBounds = edgeTopLeft.obtainLocalBounds()
            val topRightEdgeBounds = edgeTopRight.obtainLocalBounds()
            // The top line runs from the right side of the top-left corner to the left side of the
            // top-right corner, shortened by the gap at each end; at uiDensity 2 the gap is 10
            // pixels.
            lines[0].setPos(
                topLeftEdgeBounds.right + EDGE_LINE_GAP_IN_DP * uiDensity,
                topLeftEdgeBounds.top,
                topRightEdgeBounds.left - EDGE_LINE_GAP_IN_DP * uiDensity,
                topRightEdgeBounds.top, LineUIElement.ThicknessDirection.TOP
            )
            topLeftEdgeBounds.recycle()
            topRightEdgeBounds.recycle()
        }
        run {
            val bottomLeftEdgeBounds = edgeBottomLeft.obtainLocalBounds()
            val bottomRightEdgeBounds = edgeBottomRight.obtainLocalBounds()
            lines[1].setPos(
                bottomLeftEdgeBounds.right + EDGE_LINE_GAP_IN_DP * uiDensity,
                bottomLeftEdgeBounds.bottom,
                bottomRightEdgeBounds.left - EDGE_LINE_GAP_IN_DP * uiDensity,
                bottomRightEdgeBounds.bottom, LineUIElement.ThicknessDirection.TOP
            )
            bottomLeftEdgeBounds.recycle()
            bottomRightEdgeBounds.recycle()
        }
        run {
            val topLeftEdgeBounds = edgeTopLeft.obtainLocalBounds()
            val bottomLeftEdgeBounds = edgeBottomLeft.obtainLocalBounds()
            // The left line runs downward from the top-left corner to the bottom-left corner,
            // along their left sides.
            lines[2].setPos(
                topLeftEdgeBounds.left,
                topLeftEdgeBounds.bottom + EDGE_LINE_GAP_IN_DP * uiDensity,
                bottomLeftEdgeBounds.left,
                bottomLeftEdgeBounds.top - EDGE_LINE_GAP_IN_DP * uiDensity,
                LineUIElement.ThicknessDirection.TOP
            )
            topLeftEdgeBounds.recycle()
            bottomLeftEdgeBounds.recycle()
        }
        run {
            val topRightEdgeBounds = edgeTopRight.obtainLocalBounds()
            val bottomRightEdgeBounds = edgeBottomRight.obtainLocalBounds()
            // The right line starts at the bottom-right corner and runs upward to the top-right
            // corner, the opposite direction to the left line.
            lines[3].setPos(
                bottomRightEdgeBounds.right,
                bottomRightEdgeBounds.top - EDGE_LINE_GAP_IN_DP * uiDensity,
                topRightEdgeBounds.right,
                topRightEdgeBounds.bottom + EDGE_LINE_GAP_IN_DP * uiDensity,
                LineUIElement.ThicknessDirection.TOP
            )
            topRightEdgeBounds.recycle()
            bottomRightEdgeBounds.recycle()
        }
    }

    companion object {
        /**
         * The setters are private, so these sizes can only be changed from inside this class.
         */
        @JvmStatic
        var PADDING_IN_DP = 8f
            private set
        @JvmStatic
        var EDGE_LINE_GAP_IN_DP = 5f
            private set
        @JvmStatic
        var LINE_THICKNESS_IN_DP = 2f
            private set

        /**
         * These ids are produced once, when the companion is first loaded, and every instance
         * shares them.
         */
        @JvmStatic
        val ELEMENT_TOP_LEFT: Int = generateID()
        @JvmStatic
        val ELEMENT_TOP_RIGHT: Int = generateID()
        @JvmStatic
        val ELEMENT_BOTTOM_LEFT: Int = generateID()
        @JvmStatic
        val ELEMENT_BOTTOM_RIGHT: Int = generateID()
    }
}
