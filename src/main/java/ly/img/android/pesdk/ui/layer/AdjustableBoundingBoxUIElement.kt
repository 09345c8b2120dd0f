/*
 * Adds two touchable line handles to the bounding box, one on each side edge, both tagged
 * ELEMENT_ADJUST. onSize repositions them whenever the box is resized.
 */
package ly.img.android.pesdk.ui.layer

class AdjustableBoundingBoxUIElement : BoundingBoxUIElement() {

    companion object {
        @JvmField
        var LINE_LENGTH_IN_DP = 28f
        @JvmField
        val ELEMENT_ADJUST = UIGroupElement.generateID()
    }

    /**
     * Both handles get the same setup: a thick line in the edge colour, turned 90 degrees about
     * its centre so it stands upright.
     */
    protected val adjusterLines: List<LineUIElement> =

            List(2) {
                LineUIElement(EdgeUIElement.EDGE_COLOR,
                        BoundingBoxUIElement.LINE_THICKNESS_IN_DP * 2.0f).apply {
                    width = LINE_LENGTH_IN_DP * uiDensity
                    touchable = true
                    visible = true
                    relativePivot.set(0.5f, 0.5f)
                    rotation = 90f
                }
            }.alsoAddTo(elements)

    init {

        // Raises the minimum height by one handle length, so the box is never shorter than a
        // handle.
        minHeight += (LINE_LENGTH_IN_DP) * uiDensity

        adjusterLines[0].id = ELEMENT_ADJUST
        // Both handles carry the same ID, so code keyed on ELEMENT_ADJUST cannot tell the left one
        // from the right one.
        adjusterLines[1].id = ELEMENT_ADJUST

    }

    override fun onSize(width: Float, height: Float) {
        super.onSize(width, height)

        adjusterLines[0].also {
            it.x = 0f + BoundingBoxUIElement.LINE_THICKNESS_IN_DP / 2
            // For example, with height 200 and a handle width of 84, y is 100 - 42 = 58.
            it.y = 0f + height / 2 - it.width / 2
        }
        adjusterLines[1].also {
            it.x = width + BoundingBoxUIElement.LINE_THICKNESS_IN_DP / 2
            it.y = 0f + height / 2 - it.width / 2
        }

    }

}
