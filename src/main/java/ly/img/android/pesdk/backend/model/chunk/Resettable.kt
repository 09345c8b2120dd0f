package ly.img.android.pesdk.backend.model.chunk

/**
 * A pooled object that the Recycler resets before it hands it out again.
 */
interface Resettable {
    fun reset()
}
