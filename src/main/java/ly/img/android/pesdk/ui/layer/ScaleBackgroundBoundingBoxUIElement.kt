/*
 * Draws a bounding box with two arrow thumbs centred horizontally, one above the box and one below
 * it, turned by 180 degrees. The thumbs stay hidden and untouchable until
 * enableBackgroundAdjustThumbs is on. setSize keeps the requested size in actualWidth and
 * actualHeight, and onSize uses it to set how far the thumbs sit from the box edges.
 */
package ly.img.android.pesdk.ui.layer

import ly.img.android.pesdk.kotlin_extension.butMin
import kotlin.math.max

class ScaleBackgroundBoundingBoxUIElement(thumpDrawable: Int) : BoundingBoxUIElement() {

    companion object {
        @Suppress("unused")
        @JvmField
        var LINE_LENGTH_IN_DP = 28f

        @JvmStatic
        val ELEMENT_ADJUST_BACKGROUND = UIGroupElement.generateID()
    }

    var enableBackgroundAdjustThumbs: Boolean = false
        set(value) {
            // Visibility and touchability of both thumbs change only when the flag actually flips.
            if (field != value) {
                arrowThumbs.forEach {
                    it.visible = value
                    it.touchable = value
                }
            }
            field = value
        }

    protected val arrowThumbs: List<ArrowThumbUIElement>

    var relativeBackgroundSize = 0f
        set(value) {
            field = value
        }
    protected var actualWidth: Float = 0f
    protected var actualHeight: Float = 0f


    init {
        arrowThumbs = List(2) {
            val thumb = ArrowThumbUIElement(ArrowThumbUIElement.THUMB_ALIGNMENT.CENTER, thumpDrawable)
            width = LINE_LENGTH_IN_DP * uiDensity
            thumb.touchable = enableBackgroundAdjustThumbs
            thumb.visible = enableBackgroundAdjustThumbs
            thumb
        }.alsoAddTo(elements)
        minHeight += LINE_LENGTH_IN_DP * uiDensity

        // Both thumbs carry the same id, so a touch on either one is reported as the same
        // background adjustment.
        arrowThumbs[0].id = ELEMENT_ADJUST_BACKGROUND
        arrowThumbs[1].id = ELEMENT_ADJUST_BACKGROUND

        relativeBackgroundSize = 0.1f
    }

    override fun setSize(width: Float, height: Float) {
        this.actualWidth = width
        this.actualHeight = height
        super.setSize(width, height)
    }

    override fun onSize(width: Float, height: Float) {
        super.onSize(width, height)

        val messuredToAdjust = max(actualWidth, actualHeight)


        // thumbs sit outside the box by a share of its larger side, but at least minHeight
        val cornerToAdjust = (messuredToAdjust * relativeBackgroundSize).butMin(minHeight)

        arrowThumbs[0].let {
            it.x = width / 2f
            it.y = -cornerToAdjust
        }
        arrowThumbs[1].let {
            it.x = width / 2f
            it.y = height + cornerToAdjust
            it.rotation = 180f
        }
    }
}
