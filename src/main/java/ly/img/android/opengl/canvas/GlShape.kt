package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A quad of four vertices drawn as a triangle strip (top left, bottom left, top right, bottom
 * right). Each vertex has a position ("a_position", clip space) and a texture coordinate
 * ("a_texCoord"); layer shapes add a background texture coordinate ("a_backgroundTexCoord").
 *
 * @param verticesData interleaved x, y, u, v for the four vertices.
 * @param isStatic true if the data is not expected to change.
 */
open class GlShape @JvmOverloads constructor(
    verticesData: FloatArray = FILL_VIEWPORT_VERTICES_DATA,
    val isStatic: Boolean = true
) : GlObject() {

    constructor(isStatic: Boolean) : this(FILL_VIEWPORT_VERTICES_DATA, isStatic)

    protected val positions = FloatArray(8)
    protected val textureCords = FloatArray(8)
    protected var backgroundTextureCords: FloatArray? = null

    private val positionBuffer = createBuffer()
    private val textureBuffer = createBuffer()
    private val backgroundBuffer = createBuffer()

    private var positionHandle = -1
    private var textureHandle = -1
    private var backgroundHandle = -1

    init {
        updateVerticesData(verticesData)
    }

    /**
     * @param verticesData interleaved x, y, u, v for the four vertices.
     */
    fun updateVerticesData(verticesData: FloatArray) {
        for (i in 0 until 4) {
            positions[i * 2] = verticesData[i * 4]
            positions[i * 2 + 1] = verticesData[i * 4 + 1]
            textureCords[i * 2] = verticesData[i * 4 + 2]
            textureCords[i * 2 + 1] = verticesData[i * 4 + 3]
        }
    }

    fun updateVerticesData(positionData: FloatArray, textureData: FloatArray) {
        System.arraycopy(positionData, 0, positions, 0, 8)
        System.arraycopy(textureData, 0, textureCords, 0, 8)
    }

    /**
     * Uses the program and points its attributes at this shape's vertices.
     */
    open fun enable(program: GlProgram) {
        program.use()
        positionHandle = bindAttribute(program, "a_position", positions, positionBuffer)
        textureHandle = bindAttribute(program, "a_texCoord", textureCords, textureBuffer)
        backgroundHandle = backgroundTextureCords?.let {
            bindAttribute(program, "a_backgroundTexCoord", it, backgroundBuffer)
        } ?: -1
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    open fun disable() {
        for (handle in intArrayOf(positionHandle, textureHandle, backgroundHandle)) {
            if (handle >= 0) GLES20.glDisableVertexAttribArray(handle)
        }
        positionHandle = -1
        textureHandle = -1
        backgroundHandle = -1
    }

    private fun bindAttribute(program: GlProgram, name: String, data: FloatArray, buffer: FloatBuffer): Int {
        val handle = program.getAttribute(name)
        if (handle >= 0) {
            buffer.clear()
            buffer.put(data, 0, 8).position(0)
            GLES20.glEnableVertexAttribArray(handle)
            GLES20.glVertexAttribPointer(handle, 2, GLES20.GL_FLOAT, false, 0, buffer)
        }
        return handle
    }

    // Client side arrays only: there is no GL object to free.
    override fun onRelease() {}

    companion object {
        /**
         * Interleaved x, y, u, v of a quad filling the whole viewport.
         */
        @JvmField
        val FILL_VIEWPORT_VERTICES_DATA = floatArrayOf(
            -1f, 1f, 0f, 1f,
            -1f, -1f, 0f, 0f,
            1f, 1f, 1f, 1f,
            1f, -1f, 1f, 0f
        )

        /**
         * Positions (x, y) of a quad filling the whole viewport.
         */
        @JvmField
        val FILL_STAGE_VERTICES_CORDS = floatArrayOf(
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            1f, -1f
        )

        private fun createBuffer(): FloatBuffer =
            ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

        /**
         * Turns x, y pairs inside the rect into clip space, -1..1 (y up).
         */
        @JvmStatic
        fun normalizeToVertexCords(data: FloatArray, rect: MultiRect) {
            for (i in 0 until data.size / 2) {
                data[i * 2] = (data[i * 2] - rect.left) / rect.width() * 2f - 1f
                data[i * 2 + 1] = 1f - (data[i * 2 + 1] - rect.top) / rect.height() * 2f
            }
        }

        /**
         * Turns x, y pairs inside a width x height area into clip space, -1..1 (y up).
         */
        @JvmStatic
        fun normalizeToVertexCords(data: FloatArray, width: Float, height: Float) {
            for (i in 0 until data.size / 2) {
                data[i * 2] = data[i * 2] / width * 2f - 1f
                data[i * 2 + 1] = 1f - data[i * 2 + 1] / height * 2f
            }
        }

        /**
         * Turns x, y pairs inside the rect into texture coordinates, 0..1 (v up).
         */
        @JvmStatic
        fun normalizeToTextureCords(data: FloatArray, rect: MultiRect) {
            for (i in 0 until data.size / 2) {
                data[i * 2] = (data[i * 2] - rect.left) / rect.width()
                data[i * 2 + 1] = 1f - (data[i * 2 + 1] - rect.top) / rect.height()
            }
        }
    }
}
