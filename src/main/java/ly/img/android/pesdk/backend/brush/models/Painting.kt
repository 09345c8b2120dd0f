package ly.img.android.pesdk.backend.brush.models

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.Revertible
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes painted on the image, as a list of [PaintChunk]s; the last one may still be in progress.
 * The list is shared with the GL thread, so it is read and changed under its lock. A save state is a copy of
 * the list, so a revert (undo) brings back the chunks of that moment.
 */
class Painting() : Revertible, Parcelable {

    interface Callback {
        fun paintingHasChanged(painting: Painting)
        fun paintingChunkCreate(painting: Painting, newChunk: PaintChunk)
        fun paintingChunkDestroy(painting: Painting, removedChunk: PaintChunk)
        fun paintingChunkListChanged(painting: Painting)
    }

    /**
     * A list with a lock: lock() returns the list itself, unlock() frees it, withLockRI runs a block on it locked.
     */
    class PaintChunkList : ArrayList<PaintChunk>() {
        private val reentrantLock = ReentrantLock()

        fun lock(): PaintChunkList {
            reentrantLock.lock()
            return this
        }

        fun unlock() = reentrantLock.unlock()

        inline fun <T> withLockRI(block: PaintChunkList.() -> T): T {
            lock()
            try {
                return block()
            } finally {
                unlock()
            }
        }
    }

    val paintChunks = PaintChunkList()

    private val callbacks = CopyOnWriteArraySet<Callback>()

    private var currentChunk: PaintChunk? = null

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * Starts a new chunk with the brush; following points go into it.
     */
    fun startPaintChunk(brush: Brush) {
        val chunk = PaintChunk(brush)
        paintChunks.withLockRI { add(chunk) }
        currentChunk = chunk
        callbacks.forEach { it.paintingChunkCreate(this, chunk) }
    }

    /**
     * Adds the relative position (x, y) to the chunk in progress.
     */
    fun addPoint(point: FloatArray) {
        val chunk = currentChunk ?: return
        paintChunks.withLockRI { chunk.addPoint(point[0], point[1]) }
        callbacks.forEach { it.paintingHasChanged(this) }
    }

    /**
     * Closes the chunk in progress. Returns false if there was none.
     */
    fun finalizePaintChunk(): Boolean {
        val chunk = currentChunk ?: return false
        chunk.isFinalized = true
        currentChunk = null
        return true
    }

    /**
     * Drops the chunk still in progress. Returns true if there was one.
     */
    fun removeUnfinishedChunk(): Boolean {
        val chunk = currentChunk ?: return false
        currentChunk = null
        paintChunks.withLockRI { remove(chunk) }
        callbacks.forEach { it.paintingChunkDestroy(this, chunk) }
        return true
    }

    override fun createSaveState(): Any = paintChunks.withLockRI { ArrayList(this) }

    override fun revertState(saveState: Any?) {
        currentChunk = null
        paintChunks.withLockRI {
            clear()
            (saveState as? List<*>)?.forEach { add(it as PaintChunk) }
        }
        callbacks.forEach { it.paintingChunkListChanged(this) }
    }

    private constructor(parcel: Parcel) : this() {
        parcel.createTypedArrayList(PaintChunk.CREATOR)?.let { paintChunks.addAll(it) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        paintChunks.withLockRI { dest.writeTypedList(this) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Painting> = object : Parcelable.Creator<Painting> {
            override fun createFromParcel(source: Parcel) = Painting(source)
            override fun newArray(size: Int): Array<Painting?> = arrayOfNulls(size)
        }
    }
}
