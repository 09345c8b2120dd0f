package ly.img.android.pesdk.backend.brush

import android.graphics.Bitmap
import ly.img.android.opengl.GlRawBitmap
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.WeakHashMap

/**
 * Snapshots of the painted buffer, each taken right after a chunk was merged into it, so a redraw (after an
 * undo or a removed chunk) starts from the nearest snapshot instead of painting every chunk again. Entries go
 * with their chunk.
 */
object BrushHistoryCache {
    private val caches = WeakHashMap<PaintChunk, Bitmap?>()

    @JvmStatic
    fun hasCache(chunk: PaintChunk) = synchronized(caches) { caches.containsKey(chunk) }

    /**
     * The snapshot after the chunk, or null while it is not (yet) there.
     */
    @JvmStatic
    fun getCache(chunk: PaintChunk): Bitmap? = synchronized(caches) { caches[chunk] }

    /**
     * Keeps the pixels read from GL as the chunk's snapshot; they are turned into a bitmap on a worker thread.
     */
    @JvmStatic
    fun saveCacheAsync(chunk: PaintChunk, raw: GlRawBitmap) {
        synchronized(caches) { caches[chunk] = null }
        object : ThreadUtils.SequencedThreadRunnable("BrushHistoryCache") {
            override fun run() {
                val argb = IntArray(raw.width * raw.height)
                raw.copyToBitmapBuffer(argb)
                val bitmap = Bitmap.createBitmap(argb, raw.width, raw.height, Bitmap.Config.ARGB_8888)
                synchronized(caches) {
                    if (caches.containsKey(chunk)) caches[chunk] = bitmap
                }
            }
        }.invoke()
    }
}
