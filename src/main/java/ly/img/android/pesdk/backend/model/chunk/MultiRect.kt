package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

/**
 * A RectF that comes from a pool: take one with [obtain] (or [obtainIn] a RecyclerMark) and give it
 * back with [recycle]. Rects made by [permanent] belong to their owner and are never pooled.
 */
class MultiRect private constructor() : RectF(), Recyclable, Resettable {
    override var alsoRecyclable: Recyclable? = null
    private var isPermanent = false

    /** Setting it moves the right side. */
    var width: Float
        get() = width()
        set(value) {
            right = left + value
        }

    /** Setting it moves the bottom side. */
    var height: Float
        get() = height()
        set(value) {
            bottom = top + value
        }

    /** width : height */
    val aspect: Float
        get() = width() / height()

    fun getLeft() = left
    fun getTop() = top
    fun getRight() = right
    fun getBottom() = bottom

    fun setLeft(left: Float) {
        this.left = left
    }

    fun setTop(top: Float) {
        this.top = top
    }

    fun setRight(right: Float) {
        this.right = right
    }

    fun setBottom(bottom: Float) {
        this.bottom = bottom
    }

    override fun reset() {
        set(0f, 0f, 0f, 0f)
    }

    override fun recycle() {
        if (!isPermanent) recycle(this)
    }

    /** Grows every side outwards by [margin]. */
    fun addMargin(margin: Float): MultiRect {
        left -= margin
        top -= margin
        right += margin
        bottom += margin
        return this
    }

    /** Grows left and right outwards by [horizontal], top and bottom by [vertical]. */
    fun addMargin(horizontal: Float, vertical: Float): MultiRect = addMargin(horizontal, vertical, horizontal, vertical)

    /** Grows each side outwards by its own margin. */
    fun addMargin(left: Float, top: Float, right: Float, bottom: Float): MultiRect {
        this.left -= left
        this.top -= top
        this.right += right
        this.bottom += bottom
        return this
    }

    /** Multiplies all four values, so a rect of relative values becomes one of absolute values. */
    fun scaleSize(scale: Float): MultiRect {
        left *= scale
        top *= scale
        right *= scale
        bottom *= scale
        return this
    }

    /** Multiplies the x values by [scaleX] and the y values by [scaleY]. */
    fun scaleSize(scaleX: Float, scaleY: Float): MultiRect {
        left *= scaleX
        right *= scaleX
        top *= scaleY
        bottom *= scaleY
        return this
    }

    /** Scales width and height about the centre. */
    fun scaleCentered(scale: Float) {
        val cx = centerX()
        val cy = centerY()
        val halfWidth = width() / 2f * scale
        val halfHeight = height() / 2f * scale
        set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight)
    }

    /** Sets width and height about [pivot] (x, y), or about the centre when it is null. */
    fun setSize(width: Float, height: Float, pivot: FloatArray?) {
        val px = pivot?.get(0) ?: centerX()
        val py = pivot?.get(1) ?: centerY()
        val sx = if (width() == 0f) 0.5f else (px - left) / width()
        val sy = if (height() == 0f) 0.5f else (py - top) / height()
        set(px - width * sx, py - height * sy, px + width * (1 - sx), py + height * (1 - sy))
    }

    /** Moves the rect so its centre is at x, y; the size stays. */
    fun setCenter(x: Float, y: Float): MultiRect {
        offset(x - centerX(), y - centerY())
        return this
    }

    /**
     * Moves the rect (size kept) so it lies inside [limits]; on an axis where it is larger than
     * the limits it is centred on them.
     */
    fun setLimits(limits: Rect) {
        val dx = when {
            width() > limits.width() -> limits.exactCenterX() - centerX()
            left < limits.left -> limits.left - left
            right > limits.right -> limits.right - right
            else -> 0f
        }
        val dy = when {
            height() > limits.height() -> limits.exactCenterY() - centerY()
            top < limits.top -> limits.top - top
            bottom > limits.bottom -> limits.bottom - bottom
            else -> 0f
        }
        offset(dx, dy)
    }

    /** Rounds all four values to whole numbers. */
    fun roundValues() {
        set(Math.round(left).toFloat(), Math.round(top).toFloat(), Math.round(right).toFloat(), Math.round(bottom).toFloat())
    }

    /** Rounds the sides outwards to whole numbers. */
    fun roundOut() {
        set(Math.floor(left.toDouble()).toFloat(), Math.floor(top.toDouble()).toFloat(), Math.ceil(right.toDouble()).toFloat(), Math.ceil(bottom.toDouble()).toFloat())
    }

    /** Replaces the rect by the bounds of itself mapped through [matrix]. */
    fun mapRectWith(matrix: Matrix) {
        matrix.mapRect(this)
    }

    /** A Rect from RectRecycler holding this rect rounded to the nearest whole numbers; give it back to RectRecycler. */
    fun obtainRounded(): Rect = RectRecycler.obtain(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom))

    /** A Rect from RectRecycler holding this rect rounded outwards; give it back to RectRecycler. */
    fun obtainRoundOut(): Rect = RectRecycler.obtain().also { roundOut(it) }

    /**
     * Writes the four corners into [edges] in triangle-strip order: left bottom, left top, right
     * bottom, right top.
     */
    fun getEdges(edges: FloatArray): FloatArray {
        edges[0] = left
        edges[1] = bottom
        edges[2] = left
        edges[3] = top
        edges[4] = right
        edges[5] = bottom
        edges[6] = right
        edges[7] = top
        return edges
    }

    /** Grows the rect about its centre until both sides are at least [minSize]. */
    fun setMinSize(minSize: Float) {
        if (width() < minSize) {
            val cx = centerX()
            left = cx - minSize / 2f
            right = cx + minSize / 2f
        }
        if (height() < minSize) {
            val cy = centerY()
            top = cy - minSize / 2f
            bottom = cy + minSize / 2f
        }
    }

    /** Swaps top and bottom. */
    fun flipVertical() {
        val oldTop = top
        top = bottom
        bottom = oldTop
    }

    companion object : Recycler<MultiRect>(1000, { MultiRect() }) {

        @JvmStatic
        override fun obtain(): MultiRect = super.obtain()

        /** Same as [obtain]: the pool resets every rect to 0, 0, 0, 0 before handing it out. */
        @JvmStatic
        fun obtainEmpty(): MultiRect = obtain()

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float) = obtain().apply { set(left, top, right, bottom) }

        @JvmStatic
        fun obtain(left: Int, top: Int, right: Int, bottom: Int) = obtain().apply { set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()) }

        @JvmStatic
        fun obtain(rect: RectF) = obtain().apply { set(rect) }

        @JvmStatic
        fun obtain(rect: Rect) = obtain().apply { set(rect) }

        @JvmStatic
        fun obtainIn(mark: RecyclerMark, left: Float, top: Float, right: Float, bottom: Float) = obtainIn(mark).apply { set(left, top, right, bottom) }

        @JvmStatic
        fun obtainIn(mark: RecyclerMark, left: Int, top: Int, right: Int, bottom: Int) = obtainIn(mark).apply { set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()) }

        /** A rect outside the pool; recycle does nothing to it. */
        @JvmStatic
        fun permanent() = MultiRect().apply { isPermanent = true }

        @JvmStatic
        fun permanent(left: Float, top: Float, right: Float, bottom: Float) = permanent().apply { set(left, top, right, bottom) }

        @JvmStatic
        fun permanent(rect: RectF) = permanent().apply { set(rect) }

        /**
         * A rect of the aspect width : height, as large as fits into (0, 0, boundsWidth, boundsHeight)
         * and centred in it.
         */
        @JvmStatic
        fun generateCenteredRect(width: Number, height: Number, boundsWidth: Number, boundsHeight: Number): MultiRect =
            generateCenteredRect(obtain(), width.toDouble(), height.toDouble(), boundsWidth.toDouble(), boundsHeight.toDouble(), false)

        /**
         * Writes into [result] the rect of the aspect dst_width : dst_height centred in
         * (0, 0, bounds_width, bounds_height): the largest that fits inside, or with [isFullFill]
         * the smallest that covers the bounds.
         */
        @JvmStatic
        fun generateCenteredRect(
            result: MultiRect,
            dst_width: Double,
            dst_height: Double,
            bounds_width: Double,
            bounds_height: Double,
            isFullFill: Boolean
        ): MultiRect {
            val scaleX = bounds_width / dst_width
            val scaleY = bounds_height / dst_height
            // A source without size (e.g. a sticker whose image is not loaded yet) gives an empty rect, not NaN.
            val scale = if (dst_width <= 0 && dst_height <= 0 || isFullFill && (dst_width <= 0 || dst_height <= 0)) 0.0 else if (isFullFill) Math.max(scaleX, scaleY) else Math.min(scaleX, scaleY)
            val width = dst_width * scale
            val height = dst_height * scale
            val left = (bounds_width - width) / 2.0
            val top = (bounds_height - height) / 2.0
            result.set(left.toFloat(), top.toFloat(), (left + width).toFloat(), (top + height).toFloat())
            return result
        }
    }
}
