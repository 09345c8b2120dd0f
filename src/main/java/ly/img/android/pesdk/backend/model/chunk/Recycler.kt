/*
 * Keeps a bounded, lock-free object pool. Obtain takes the first filled slot, calling reset on
 * Resettable objects, or builds a new object with the creator. Recycle first recycles any chained
 * successor and then stores the object in the first empty slot. When every slot is full, the
 * object is simply dropped.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicReferenceArray

open class Recycler<T: Any> constructor(maxReuseCount: Int = 80, private val creator: () -> T) : StaticRecycleMethods<T> {
    private val reusePool = AtomicReferenceArray<T?>(maxReuseCount)

    // Obtains an object and chains it into the given pool, so it is recycled together with the pool.
    fun obtainIn(pool: RecyclerMark):T {
        val obj = obtain()

        // Recyclable objects are linked directly. A Bitmap or Rect cannot hold a link, so it gets
        // a wrapping RecyclerMark. Example: obtaining Rect R into mark M sets M.alsoRecyclable to
        // a new mark W with wrappedObj R. M.last becomes W, so the next object is linked after W.
        when (obj) {
            is Recyclable -> {
                pool.last.alsoRecyclable = obj
                pool.last = obj
            }
            is Bitmap -> {
                RecyclerMark.obtain().let {
                    it.wrappedObj = obj
                    pool.last.alsoRecyclable = it
                    pool.last = it
                }

            }
            is Rect -> {
                RecyclerMark.obtain().let {
                    it.wrappedObj = obj
                    pool.last.alsoRecyclable = it
                    pool.last = it
                }
            }
            else -> throw NotImplementedError("Obtain with pool not supported for class:${obj::class.java}")
        }
        return obj
    }

    override fun obtain(): T {
        val length = reusePool.length()
        for (i in 0 until length) {
            // getAndSet empties the slot in one atomic step, so two threads never receive the same
            // object.
            val p = reusePool.getAndSet(i, null)
            if (p != null) {
                if (p is Resettable) {
                    p.reset()
                }
                return p
            }
        }
        return creator()
    }

    fun wastedObjectDetected(obj: T) {

    }

    override fun recycle(obj: T) {
        if (obj is Recyclable) {
            // The link is cleared before the chain is recycled, so the pooled object keeps no
            // stale successor.
            val alsoRecyclable = obj.alsoRecyclable
            obj.alsoRecyclable = null
            alsoRecyclable?.recycle()
            obj.onRecycle()
        }
        val length = reusePool.length()
        for (i in 0 until length) {
            if (reusePool.compareAndSet(i, null, obj)) {
                return
            }
        }
    }
}
