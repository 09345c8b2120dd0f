package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.opengl.programs.GlProgramChunkDraw
import ly.img.android.pesdk.utils.RelativeContext

/**
 * Paints a [PaintChunk] into the bound buffer: one brush dab every brush step along its points. The chunk
 * program then lays the painted buffer over the image with the brush colour's alpha, so overlapping dabs of one
 * stroke never add up that alpha.
 */
class PaintChunkDrawer {
    private lateinit var chunk: PaintChunk
    private lateinit var relativeContext: RelativeContext
    private var brushDrawer: BrushDrawer? = null
    private lateinit var chunkDrawProgram: GlProgramChunkDraw

    fun setupForGl() {
        chunkDrawProgram = GlProgramChunkDraw()
    }

    fun setChunk(chunk: PaintChunk, relativeContext: RelativeContext) {
        // Chunks painted with the same brush share their drawer and its brush texture.
        if (brushDrawer == null || this.chunk.brush != chunk.brush || this.relativeContext !== relativeContext) {
            brushDrawer = BrushDrawer(chunk.brush, relativeContext)
        }
        this.chunk = chunk
        this.relativeContext = relativeContext
    }

    /**
     * Paints the dabs due from the path length [startLength] on, at most limit[0] of them (see [walk]). Points are
     * mapped from the image (0..1 on each axis) to GL by [transformation].
     * Returns the path length of the next dab, to go on from there.
     */
    fun drawGl(transformation: Transformation, startLength: Float, limit: IntArray): Float {
        val unit = relativeContext.toAbsoluteSize(1.0)
        val vertices = ArrayList<Float>()
        val next = walk(chunk, stepSize(), startLength, limit) { x, y ->
            val point = floatArrayOf((x * unit / relativeContext.width).toFloat(), (y * unit / relativeContext.height).toFloat())
            transformation.mapPoints(point)
            vertices.add(point[0])
            vertices.add(point[1])
        }
        if (vertices.isNotEmpty()) {
            val drawer = brushDrawer!!
            drawer.setupForGlIfNeeded()
            val program = drawer.getBrushGlProgram()
            val buffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            buffer.put(vertices.toFloatArray()).position(0)
            val handle = program.getAttribute("a_position")
            // Dabs are laid over each other (premultiplied); blending stays on for merging the chunk into the painting.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GLES20.glEnableVertexAttribArray(handle)
            GLES20.glVertexAttribPointer(handle, 2, GLES20.GL_FLOAT, false, 0, buffer)
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertices.size / 2)
            GLES20.glDisableVertexAttribArray(handle)
        }
        return next
    }

    /**
     * The chunk program, drawing the painted [texture] with the brush colour's alpha.
     */
    fun getChunkDrawGlProgram(texture: GlTexture): GlProgram {
        chunkDrawProgram.use()
        chunkDrawProgram.setUniformImage(texture)
        chunkDrawProgram.setUniformAlpha(Color.alpha(chunk.brush.color) / 255f)
        return chunkDrawProgram
    }

    // The brush step, but at least one pixel.
    private fun stepSize() = maxOf(chunk.brush.stepSize, relativeContext.toRelativeSize(1.0))

    companion object {
        /**
         * Walks the chunk's points in order and calls [dab] with the relative position of each dab due: at the path
         * lengths startLength, startLength + step, ... up to the last point. Each dab counts limit[0] down; when it
         * is used up with dabs left, limit[0] is set to -1 and the walk stops.
         * Returns the path length of the next dab.
         */
        @JvmStatic
        fun walk(chunk: PaintChunk, step: Double, startLength: Float, limit: IntArray, dab: (x: Double, y: Double) -> Unit): Float {
            var next = startLength.toDouble()
            var walked = 0.0
            for (i in 0 until chunk.pointCount) {
                val x0 = chunk.getX(if (i > 0) i - 1 else 0).toDouble()
                val y0 = chunk.getY(if (i > 0) i - 1 else 0).toDouble()
                val dx = chunk.getX(i) - x0
                val dy = chunk.getY(i) - y0
                val length = Math.hypot(dx, dy)
                while (next <= walked + length) {
                    if (limit[0] <= 0) {
                        limit[0] = -1
                        return next.toFloat()
                    }
                    val t = if (length > 0) (next - walked) / length else 0.0
                    dab(x0 + dx * t, y0 + dy * t)
                    limit[0]--
                    next += step
                }
                walked += length
            }
            return next.toFloat()
        }
    }
}
