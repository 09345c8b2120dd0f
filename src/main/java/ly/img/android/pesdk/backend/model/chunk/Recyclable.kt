/*
 * Objects linked through alsoRecyclable form a chain that is recycled together, and onRecycle is
 * the reset hook.
 */
package ly.img.android.pesdk.backend.model.chunk

interface Recyclable {
    var alsoRecyclable:Recyclable?

    fun recycle()
    fun onRecycle() = Unit
}
