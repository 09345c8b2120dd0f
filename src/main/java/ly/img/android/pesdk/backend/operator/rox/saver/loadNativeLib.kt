package ly.img.android.pesdk.backend.operator.rox.saver

/**
 * Loads the native JPEG writer that RoxSaverJPEG's external functions are in. That library is
 * native code that is not part of this build (README), so on the JVM this throws
 * UnsatisfiedLinkError.
 */
internal fun loadNativeLib() = System.loadLibrary("imgly_jpeg")
