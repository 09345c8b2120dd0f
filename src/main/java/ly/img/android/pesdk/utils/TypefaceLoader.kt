/*
 * Both lookups share one cache. Keys carry an "asset:" or "file:" prefix, so an asset and a file
 * with the same path never collide. Both methods are synchronized on the object, so a lookup and
 * the insert that follows it don't interleave.
 */
package ly.img.android.pesdk.utils

import android.graphics.Typeface
import android.util.Log
import ly.img.android.PESDK
import java.io.File

/**
 * Loads fonts from the app's assets or from files, each once; null when a font can't be read.
 */
object TypefaceLoader {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    @Synchronized
    fun getTypeface(assetPath: String): Typeface? = cache["asset:$assetPath"] ?: try {
        Typeface.createFromAsset(PESDK.getAppContext().assets, assetPath).also { cache["asset:$assetPath"] = it }
    } catch (e: RuntimeException) {
        Log.e("TypefaceLoader", "Can't load font asset $assetPath", e)
        // A failed load isn't cached, so the next call for the same font tries again.
        null
    }

    @JvmStatic
    @Synchronized
    fun getTypeface(file: File): Typeface? = cache["file:${file.absolutePath}"] ?: try {
        Typeface.createFromFile(file).also { cache["file:${file.absolutePath}"] = it }
    } catch (e: RuntimeException) {
        Log.e("TypefaceLoader", "Can't load font file $file", e)
        null
    }
}
