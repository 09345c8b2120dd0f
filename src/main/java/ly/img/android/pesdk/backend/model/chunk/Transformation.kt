package ly.img.android.pesdk.backend.model.chunk

import android.animation.TypeEvaluator
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

/**
 * A Matrix that comes from a pool: take one with [obtain] and give it back with [recycle].
 * Transformations made by [permanent] belong to their owner and are never pooled.
 */
class Transformation private constructor() : Matrix(), Recyclable, Resettable {
    override var alsoRecyclable: Recyclable? = null
    private var isPermanent = false

    /** How much a length grows under this transformation. */
    val scale: Float
        get() = mapRadius(1f)

    override fun reset() {
        super.reset()
    }

    override fun recycle() {
        if (!isPermanent) recycle(this)
    }

    /** Adds the rotation of this transformation (in degrees) to [rotation]. */
    fun mapRotation(rotation: Float): Float {
        val values = FloatArray(9)
        getValues(values)
        return rotation + Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y].toDouble(), values[Matrix.MSCALE_X].toDouble())).toFloat()
    }

    /**
     * Makes this the transformation that maps the points of [src] (x, y pairs, up to four) onto
     * those of [dst].
     */
    fun setToCordsMapping(src: FloatArray, dst: FloatArray) {
        setPolyToPoly(src, 0, dst, 0, minOf(src.size, dst.size) / 2)
    }

    fun obtainInverted(): Transformation = obtain().also { invert(it) }

    fun obtainInvertedIn(mark: RecyclerMark): Transformation = obtainIn(mark).also { invert(it) }

    /**
     * Makes this the transformation that scales by [scale], rotates by [rotation] degrees, mirrors
     * horizontally if [flipHorizontal], and moves the point [sourcePos] onto [destinationPos] (a
     * missing point counts as 0, 0).
     */
    fun setTo(scale: Float, rotation: Float, flipHorizontal: Boolean, sourcePos: FloatArray?, destinationPos: FloatArray?) {
        reset()
        if (sourcePos != null) postTranslate(-sourcePos[0], -sourcePos[1])
        postScale(if (flipHorizontal) -scale else scale, scale)
        postRotate(rotation)
        if (destinationPos != null) postTranslate(destinationPos[0], destinationPos[1])
    }

    /**
     * Maps the centre of [rect] and scales its size by [scale], leaving the rect axis aligned (the
     * rotation is left out). With [round] the result is rounded to whole numbers.
     */
    fun mapRectWithoutRotation(rect: RectF, round: Boolean) {
        val center = floatArrayOf(rect.centerX(), rect.centerY())
        mapPoints(center)
        val halfWidth = rect.width() / 2f * scale
        val halfHeight = rect.height() / 2f * scale
        rect.set(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight)
        if (round) {
            rect.set(Math.round(rect.left).toFloat(), Math.round(rect.top).toFloat(), Math.round(rect.right).toFloat(), Math.round(rect.bottom).toFloat())
        }
    }

    /**
     * Shrinks or grows [rect] about its centre, keeping its aspect, to the largest size whose
     * rotation by this transformation (a rotation about the rect's centre) still lies in [bounds].
     * Only the aspect-keeping fit exists; [keepAspect] is what callers pass for it.
     */
    fun mapRectInside(rect: RectF, bounds: Rect, keepAspect: Boolean) {
        val values = FloatArray(9)
        getValues(values)
        val angle = Math.atan2(values[Matrix.MSKEW_Y].toDouble(), values[Matrix.MSCALE_X].toDouble())
        val cos = Math.abs(Math.cos(angle))
        val sin = Math.abs(Math.sin(angle))
        val cx = rect.centerX().toDouble()
        val cy = rect.centerY().toDouble()
        val w = rect.width().toDouble()
        val h = rect.height().toDouble()
        val maxHalfX = Math.min(cx - bounds.left, bounds.right - cx)
        val maxHalfY = Math.min(cy - bounds.top, bounds.bottom - cy)
        val s = Math.min(maxHalfX / (cos * w / 2 + sin * h / 2), maxHalfY / (sin * w / 2 + cos * h / 2))
        val halfWidth = (w * s / 2).toFloat()
        val halfHeight = (h * s / 2).toFloat()
        rect.set(cx.toFloat() - halfWidth, cy.toFloat() - halfHeight, cx.toFloat() + halfWidth, cy.toFloat() + halfHeight)
    }

    companion object : Recycler<Transformation>(1000, { Transformation() }) {

        @JvmStatic
        override fun obtain(): Transformation = super.obtain()

        @JvmStatic
        /** A copy of [matrix]; of none, the identity. */
        fun obtain(matrix: Matrix?): Transformation = obtain().also { it.set(matrix) }

        /** A transformation outside the pool; recycle does nothing to it. */
        @JvmStatic
        fun permanent() = Transformation().apply { isPermanent = true }

        @JvmStatic
        fun permanent(matrix: Matrix) = permanent().apply { set(matrix) }

        /** Blends the nine matrix values linearly, for animating one transformation into another. */
        @JvmField
        val EVALUATOR = TypeEvaluator<Transformation> { fraction, start, end ->
            val a = FloatArray(9)
            val b = FloatArray(9)
            start.getValues(a)
            end.getValues(b)
            for (i in 0 until 9) a[i] += (b[i] - a[i]) * fraction
            permanent().apply { setValues(a) }
        }
    }
}
