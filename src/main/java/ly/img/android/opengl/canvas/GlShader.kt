package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.PESDK

/**
 * A GLSL ES shader read from a raw resource. The source is read once; compile() makes a new GL
 * shader from it for the current context, with optional lines put in after the #version line.
 */
abstract class GlShader(val resourceId: Int, val shaderType: Int) {

    val source: String by lazy {
        PESDK.getAppResource().openRawResource(resourceId).bufferedReader().use { it.readText() }
    }

    /**
     * @param header lines (defines, extensions) put in after the #version line.
     * @param replacements textual replacements applied to the source before compiling.
     */
    @JvmOverloads
    fun compile(header: String = "", replacements: Map<String, String> = emptyMap()): Int {
        var code = source
        replacements.forEach { (from, to) -> code = code.replace(from, to) }
        if (header.isNotEmpty()) {
            code = if (code.trimStart().startsWith("#version")) {
                val lineEnd = code.indexOf('\n', code.indexOf("#version")).let { if (it < 0) code.length else it }
                code.substring(0, lineEnd) + "\n" + header + code.substring(lineEnd)
            } else {
                header + "\n" + code
            }
        }
        val handle = GLES20.glCreateShader(shaderType)
        GLES20.glShaderSource(handle, code)
        GLES20.glCompileShader(handle)
        val status = IntArray(1)
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(handle)
            GLES20.glDeleteShader(handle)
            throw IllegalStateException("Could not compile shader $resourceId: $log")
        }
        return handle
    }
}
