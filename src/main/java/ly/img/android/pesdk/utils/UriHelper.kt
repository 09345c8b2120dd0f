package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.util.Base64
import ly.img.android.PESDK
import java.io.File
import java.io.InputStream
import java.net.URL

/**
 * Helpers for the kinds of Uri the editor reads: app assets ("file:///android_asset/path"), local
 * files, and anything else a ContentResolver or a URL can open.
 */
object UriHelper {
    private const val ASSET_PATH_PREFIX = "/android_asset/"

    @JvmStatic
    fun isAssetResource(uri: Uri?): Boolean =
        uri != null && ContentResolver.SCHEME_FILE == uri.scheme && uri.path?.startsWith(ASSET_PATH_PREFIX) == true

    /** The path of an asset Uri inside the app's assets, e.g. "fonts/a.ttf". */
    @JvmStatic
    fun getAssetResourcePath(uri: Uri): String = uri.path!!.substring(ASSET_PATH_PREFIX.length)

    /** True for a local file (and not an asset). */
    @JvmStatic
    fun isFileResource(uri: Uri): Boolean = ContentResolver.SCHEME_FILE == uri.scheme && !isAssetResource(uri)

    /** Copies what [uri] points at into a file of the app's cache and returns that file. */
    @JvmStatic
    fun copyAsFile(uri: Uri): File {
        val file = File(PESDK.getAppContext().cacheDir, "uri_" + Integer.toHexString(uri.toString().hashCode()))
        openStream(uri).use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /** Writes the decoded [base64] data into a file of the app's cache and returns its Uri. */
    @JvmStatic
    fun createFromBase64String(base64: String): Uri {
        val file = File.createTempFile("base64_", null, PESDK.getAppContext().cacheDir)
        file.writeBytes(Base64.decode(base64, Base64.DEFAULT))
        return Uri.fromFile(file)
    }

    private fun openStream(uri: Uri): InputStream = when {
        isAssetResource(uri) -> PESDK.getAppContext().assets.open(getAssetResourcePath(uri))
        uri.scheme == "http" || uri.scheme == "https" -> URL(uri.toString()).openStream()
        else -> PESDK.getAppContext().contentResolver.openInputStream(uri)!!
    }
}

fun isAssetResource(uri: Uri?) = UriHelper.isAssetResource(uri)

/** Opens the asset an asset Uri points at. */
fun getAssetResourceFileDescriptor(uri: Uri): AssetFileDescriptor =
    PESDK.getAppContext().assets.openFd(UriHelper.getAssetResourcePath(uri))
