package ly.img.android.pesdk.utils

/**
 * How far the first finger moved away from the point x, y: its move projected onto the direction
 * from x, y to where it started (negative when it moved towards the point).
 */
fun TransformedMotionEvent.TransformDiff.orthogonalDistanceTo(x: Float, y: Float): Float {
    val dirX = startX - x
    val dirY = startY - y
    val length = Math.hypot(dirX.toDouble(), dirY.toDouble()).toFloat()
    if (length == 0f) return 0f
    return ((currentX - startX) * dirX + (currentY - startY) * dirY) / length
}
