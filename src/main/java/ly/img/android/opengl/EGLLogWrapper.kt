package ly.img.android.opengl

import android.opengl.GLES20
import android.util.Log

/**
 * Logging of GL errors.
 */
object EGLLogWrapper {
    private const val TAG = "GL"

    /**
     * Reads all pending GL errors, logs each, and returns the last one (GL_NO_ERROR if none).
     */
    @JvmStatic
    fun readGlError(): Int {
        var last = GLES20.GL_NO_ERROR
        while (true) {
            val error = GLES20.glGetError()
            if (error == GLES20.GL_NO_ERROR) return last
            Log.e(TAG, "GL error 0x" + Integer.toHexString(error))
            last = error
        }
    }
}
