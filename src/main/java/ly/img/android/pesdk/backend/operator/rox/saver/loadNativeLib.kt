package ly.img.android.pesdk.backend.operator.rox.saver

/**
 * Loads the native JPEG writer that RoxSaverJPEG's external functions are in. That library is
 * not part of this build: under Robolectric its stand-in (stubs/, README) takes the place of both.
 */
internal fun loadNativeLib() = System.loadLibrary("imgly_jpeg")
