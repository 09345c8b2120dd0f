/*
 * Provides hit testing for elements that accept touches. Each screen-coordinate overload obtains a
 * pooled TransformedVector set to the element's current transformation, loads the point into it,
 * passes it to the vector-based variant and recycles it before returning. The subclass supplies
 * the raw distance through getTouchDistance. That distance is converted to pixels by the radius
 * mapping of invertedLocalTransformation. A touch counts as a hit when the result is within
 * TOUCH_TOLERANCE_IN_DP times the display density.
 */
package ly.img.android.pesdk.ui.layer

import ly.img.android.pesdk.utils.TransformedVector

abstract class TouchableUIElement : UIElement() {
    companion object {
        @Suppress("unused")
        @JvmField
        var TOUCH_TOLERANCE_IN_DP = 20f
    }

    /**
     * Off by default, so a new element registers no hits and reports no finite distance until it
     * is enabled.
     */
    var touchable: Boolean = false

    /**
     * Stays -1 until assigned, and several elements may share one id.
     */
    var id: Int = -1

    fun canRespondToTouchAt(screenPos: FloatArray) =
            canRespondToTouchAt(screenPos[0], screenPos[1])

    @Suppress("MemberVisibilityCanPrivate")
    fun canRespondToTouchAt(screenPosX: Float, screenPosY: Float): Boolean {
        val localPos = obtainLocalToWorldTransformedVector()
        localPos.setDestinationPosition(screenPosX, screenPosY)

        val hits = canRespondToTouchAt(localPos)
        localPos.recycle()
        return hits
    }

    internal open fun canRespondToTouchAt(vectorPos: TransformedVector): Boolean {
        return touchable && isTouchInsideTolerance(vectorPos)
    }

    fun getTouchDistanceInPixel(screenPos: FloatArray) =
            getTouchDistanceInPixel(screenPos[0], screenPos[1])

    @Suppress("MemberVisibilityCanPrivate")
    fun getTouchDistanceInPixel(screenPosX: Float, screenPosY: Float): Float {
        val localPos = obtainLocalToWorldTransformedVector()
        localPos.setDestinationPosition(screenPosX, screenPosY)

        val dist = getTouchDistanceInPixel(localPos)
        localPos.recycle()
        return dist
    }

    fun isTouchInsideTolerance(screenPos: FloatArray) =
            isTouchInsideTolerance(screenPos[0], screenPos[1])

    @Suppress("MemberVisibilityCanPrivate")
    open fun isTouchInsideTolerance(screenPosX: Float, screenPosY: Float): Boolean {
        val localPos = obtainLocalToWorldTransformedVector()
        localPos.setDestinationPosition(screenPosX, screenPosY)

        val inside = isTouchInsideTolerance(localPos)
        localPos.recycle()
        return inside
    }

    internal open fun getTouchDistanceInPixel(vectorPos: TransformedVector): Float {
        // An untouchable element reports Float.MAX_VALUE, which is never within the finite
        // tolerance.
        return if (touchable) invertedLocalTransformation.mapRadius(getTouchDistance(vectorPos)) else Float.MAX_VALUE
    }

    internal open fun isTouchInsideTolerance(vectorPos: TransformedVector): Boolean {
        // Example: at density 3 the tolerance is 60 pixels, so a distance of 59 counts as a hit
        // and 61 does not.
        return TOUCH_TOLERANCE_IN_DP * uiDensity >= getTouchDistanceInPixel(vectorPos)
    }

    internal abstract fun getTouchDistance(vectorPos: TransformedVector): Float
}
