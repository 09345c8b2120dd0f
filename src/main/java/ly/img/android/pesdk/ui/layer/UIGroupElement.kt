package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.sqrt
import ly.img.android.pesdk.utils.TransformedVector

/**
 * An element made of child elements, placed in its local coordinates and drawn with it.
 */
open class UIGroupElement : TouchableUIElement() {

    /**
     * The children, drawn in this order.
     */
    val elements = ArrayList<UIElement>()

    /**
     * Lays the children out for the new size on screen, padding included: the space they are placed in.
     */
    open fun onSize(width: Float, height: Float) {}

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        onSize(worldWidth, worldHeight)
    }

    override fun onDraw(canvas: Canvas) {
        for (element in elements) {
            element.draw(canvas)
        }
    }

    /**
     * The nearest visible, touchable child within touch tolerance of the screen position, or null.
     */
    fun getTouchedElement(screenPos: FloatArray): TouchableUIElement? {
        // The children take the touch in this group's space and map it into their own themselves.
        val local = obtainLocalToWorldTransformedVector().apply { setDestinationPosition(screenPos[0], screenPos[1]) }
        var nearest: TouchableUIElement? = null
        var nearestDistance = Float.MAX_VALUE
        for (element in elements) {
            if (element is TouchableUIElement && element.visible && element.touchable && element.isTouchInsideTolerance(local)) {
                val distance = element.getTouchDistanceInPixel(local)
                if (distance < nearestDistance) {
                    nearest = element
                    nearestDistance = distance
                }
            }
        }
        local.recycle()
        return nearest
    }

    /**
     * Distance from the local position to this element's box, 0 inside.
     */
    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val dx = max(max(-vectorPos.sourcePositionX, vectorPos.sourcePositionX - width), 0f)
        val dy = max(max(-vectorPos.sourcePositionY, vectorPos.sourcePositionY - height), 0f)
        return sqrt(dx * dx + dy * dy)
    }

    companion object {
        private val lastId = AtomicInteger(0)

        /**
         * A new id for child elements, unique in this process.
         */
        @JvmStatic
        fun generateID(): Int = lastId.incrementAndGet()
    }
}
