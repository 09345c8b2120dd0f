package ly.img.android.pesdk.backend.model.chunk

/**
 * What a pool offers: hand out an object and take one back. A Recycler's companion implements it,
 * so `X.obtain()` and `X.recycle(x)` read like static calls.
 */
interface StaticRecycleMethods<T> {
    fun obtain(): T
    fun recycle(obj: T)
}
