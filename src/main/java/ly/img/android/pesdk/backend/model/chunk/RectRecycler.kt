/*
 * Shares a pool of up to 80 Rects. Each obtain overload overwrites the coordinates, since a reused
 * Rect keeps its old values, and recycle hands a Rect back for reuse.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect

object RectRecycler {

    private val recycler = Recycler(80, { Rect() })

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int) = recycler.obtain().apply { set(left, top, right, bottom) }

    @JvmStatic
    fun obtain(r: Rect) = recycler.obtain().apply { set(r) }

    @JvmStatic
    fun obtain() = recycler.obtain().apply { set(0, 0, 0, 0) }

    @Synchronized
    @JvmStatic
    fun recycle(rect: MultiRect) = rect.recycle()

    @JvmStatic
    @Synchronized
    fun recycle(rect: Rect) = recycler.recycle(rect)
}
