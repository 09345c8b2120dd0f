/*
 * A RecyclerMark heads a recycling chain and also wraps a Rect or Bitmap that cannot join a chain
 * itself. last tracks the chain's tail, so each add links in constant time. Marks come from a
 * companion pool of up to 10000.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

class RecyclerMark : Recyclable {
    override var alsoRecyclable:Recyclable? = null
    var wrappedObj: Any? = null
    var last: Recyclable = this


    override fun onRecycle() {
        wrappedObj = null
        last = this
    }

    /**
     * A wrapped Rect returns to RectRecycler, while a Bitmap is freed by Bitmap.recycle and is
     * unusable afterwards.
     */
    override fun recycle() {
        this.wrappedObj?.also {
            when (it) {
                is Rect -> it.recycle()
                is Bitmap -> it.recycle()
            }
        }
        wrappedObj = null
        // The companion Recycler.recycle recycles the successor chain first, resets this mark
        // through onRecycle, then pools it.
        recycle(this)
    }

    /** Same as add: `mark += obj` and `mark.set(obj)` chain obj into this mark. */
    operator fun plusAssign(obj: Recyclable) {
        add(obj)
    }
    operator fun plusAssign(obj: Rect) {
        add(obj)
    }
    fun <T : Recyclable> set(obj: T) = add(obj)

    fun<T : Recyclable> add(obj: T) = obj.also {
        last.alsoRecyclable = it
        last = it
    }
    fun add(obj: Rect) = obj.also {
        obtain().let {
            it.wrappedObj = obj
            last.alsoRecyclable = it
            last = it
        }
    }
    fun add(obj: Bitmap) = obj.also {
        obtain().let {
            it.wrappedObj = obj
            last.alsoRecyclable = it
            last = it
        }
    }

    companion object : Recycler<RecyclerMark> (10000, { RecyclerMark() })




}
