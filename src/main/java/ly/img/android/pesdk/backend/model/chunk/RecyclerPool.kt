/*
 * Top-level helpers tie Rect, Bitmap and Recyclable values to the pools. RectObtain and
 * Rect.recycle wrap RectRecycler, and setRecycler registers a value in a mark's chain. andRecycle
 * and recycleAfter release a temporary once its value has been used.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.HashMap

private const val DEBUG_RECYCLER_WASTED_OBJECTS = false
private const val DEBUG_DOUBLE_RECYCLING = false
private const val DEBUG_DOUBLE_RECYCLING_ORIGIN = false

private val recycleHashMap = HashMap<Int, String>()
private val recycleTwiceHashMap = HashMap<Int, String>()

fun Rect.recycle() {
    RectRecycler.recycle(this)
}


fun RectObtain() = RectRecycler.obtain()

fun RectObtain(r: Rect) =  RectRecycler.obtain(r)

fun RectObtain(left: Int, top: Int, right: Int, bottom: Int) = RectRecycler.obtain(left, top, right, bottom)


// Runs the block with a fresh pool and recycles everything registered in it afterwards.
fun <R> recyclePool(block: (RecyclerMark) -> R): R {
    val mark = RecyclerMark.obtain()
    // The result is returned after the mark is recycled, so a result that was registered in the
    // mark is already back in its pool.
    val result = block(mark)
    mark.recycle()
    return result
}

infix fun Rect.setRecycler(b: RecyclerMark) = b.add(this)


infix fun Bitmap.setRecycler(b: RecyclerMark) = b.add(this)

infix fun<A : Recyclable> A.setRecycler(b: RecyclerMark) = b.add(this)

/**
 * Returns the receiver unchanged after recycling b, so an expression's value is kept while a
 * temporary is released.
 */
infix fun<A> A.andRecycle(b: Rect) = also { b.recycle() }
infix fun<A> A.andRecycle(b: Bitmap) = also { b.recycle() }
infix fun<A> A.andRecycle(b: Recyclable) = also { b.recycle() }

infix fun <R> Rect.recycleAfter(block: (Rect) -> R) : R {
    return block(this).also {
        this.recycle()
    }
}


infix fun <R> Bitmap.recycleAfter(block: (Bitmap) -> R) : R {
    return block(this).also {
        this.recycle()
    }
}

infix fun <T : Recyclable, R> T.recycleAfter(block: (T) -> R) = block(this).also {
    this.recycle()
}
