package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A linked vertex and fragment shader. The program is built on first use in the current GL context
 * and built again after a context loss or a config change; each rebuild calls onHandlesInvalid so
 * subclasses fetch their uniform handles again.
 */
abstract class GlProgram(
    private val vertexShader: GlVertexShader,
    private val fragmentShader: GlFragmentShader
) : GlObject() {

    var programHandle = -1
        private set

    private var useExternalInput = false
    private val defines = sortedMapOf<String, String>()

    /**
     * Handles are cached by the subclasses; this clears them.
     */
    abstract fun onHandlesInvalid()

    /**
     * Chooses the sampler of "u_image": an external (camera, video) texture when true, a 2D
     * texture when false.
     */
    fun setUseDynamicInput(useExternalInput: Boolean) {
        setProgramConfig(useExternalInput)
    }

    fun setProgramConfig(useExternalInput: Boolean) {
        if (this.useExternalInput != useExternalInput) {
            this.useExternalInput = useExternalInput
            releaseProgram()
        }
    }

    /**
     * Sets a preprocessor define of the fragment shader; a change rebuilds the program.
     */
    protected fun setFragmentDefine(name: String, value: Any) {
        val text = value.toString()
        if (defines[name] != text) {
            defines[name] = text
            releaseProgram()
        }
    }

    private fun obtainProgram(): Int {
        if (programHandle == -1) {
            val header = StringBuilder()
            val replacements = HashMap<String, String>()
            if (useExternalInput) {
                header.append("#extension GL_OES_EGL_image_external : require\n")
                replacements["sampler2D u_image"] = "samplerExternalOES u_image"
            }
            defines.forEach { (name, value) -> header.append("#define ").append(name).append(' ').append(value).append('\n') }

            val vertexHandle = vertexShader.compile()
            val fragmentHandle = fragmentShader.compile(header.toString(), replacements)
            val handle = GLES20.glCreateProgram()
            GLES20.glAttachShader(handle, vertexHandle)
            GLES20.glAttachShader(handle, fragmentHandle)
            GLES20.glLinkProgram(handle)
            // Once linked the shaders are only flagged; GL frees them with the program.
            GLES20.glDeleteShader(vertexHandle)
            GLES20.glDeleteShader(fragmentHandle)
            val status = IntArray(1)
            GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] != GLES20.GL_TRUE) {
                val log = GLES20.glGetProgramInfoLog(handle)
                GLES20.glDeleteProgram(handle)
                throw IllegalStateException("Could not link program ${javaClass.simpleName}: $log")
            }
            programHandle = handle
            onHandlesInvalid()
        }
        return programHandle
    }

    fun use() {
        GLES20.glUseProgram(obtainProgram())
    }

    fun getUniform(name: String): Int = GLES20.glGetUniformLocation(obtainProgram(), name)

    fun getAttribute(name: String): Int = GLES20.glGetAttribLocation(obtainProgram(), name)

    /**
     * Maps the requested region into the image: "u_chunkRect" gets the region's left, top (relative
     * to the image rect), width and height, so the shader can turn a texture coordinate into an
     * image position.
     */
    fun setChunkWorldCords(region: MultiRect, imageRect: MultiRect, frameBufferWidth: Int, frameBufferHeight: Int) {
        GLES20.glUniform4f(
            getUniform("u_chunkRect"),
            region.left - imageRect.left,
            region.top - imageRect.top,
            region.width(),
            region.height()
        )
    }

    /**
     * Draws the whole viewport with this program; its uniforms must be set before.
     */
    fun blitToViewPort() {
        blitShape.enable(this)
        blitShape.draw()
        blitShape.disable()
    }

    private fun releaseProgram() {
        if (programHandle != -1) {
            GLES20.glDeleteProgram(programHandle)
            programHandle = -1
        }
        onHandlesInvalid()
    }

    override fun onRelease() {
        // The context is gone with its programs, so the handle is only forgotten.
        programHandle = -1
        onHandlesInvalid()
    }

    companion object {
        private val blitShape by lazy { GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true) }
    }
}
