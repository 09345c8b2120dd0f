/*
 * Stamps one soft round brush dab, either onto an Android Canvas or through a GL brush program.
 * The white radial-gradient bitmap is built once in the constructor. Each stamp gets a reduced
 * alpha so that overlapping stamps along a stroke build up opacity. For GL use, setupForGlIfNeeded
 * must run before getBrushGlProgram, which otherwise throws. Canvas stamps and bounds use offsets
 * equal to the absolute radius, so each dab is centered on its point.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.opengl.GLES20

import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.opengl.programs.GlProgramBrushDraw
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.UnusedBitmapPool
import kotlin.math.ceil

class BrushDrawer(
    private val brush: Brush,
    private val relativeContext: RelativeContext
) {
    private val stepAlpha: Int
    private val brushPaint: Paint
    private var brushTexture: GlImageTexture? = null
    private val brushBitmap: Bitmap
    private var glProgramBrushDraw: GlProgramBrushDraw? = null

    private val xAbsoluteOffset: Double = relativeContext.toAbsoluteSize(brush.radius)
    private val yAbsoluteOffset: Double = relativeContext.toAbsoluteSize(brush.radius)
    private var needGlSetup = true

    init {
        brushBitmap = createBrushBitmap()

        // Step size bounded by butMin against one absolute pixel in relative units, then doubled.
        val denominator = brush.stepSize.butMin(
            relativeContext.toRelativeSize(1.0)
        ) * 2
        // Softer and more tightly spaced brushes get a larger factor. For example, radius 0.05,
        // step 0.01 and hardness 0.5 give 0.05 / 0.02 * 0.5 + 1 = 2.25.
        val factor = (brush.radius / denominator * (1 - brush.hardness)) + 1

        // With factor 2.25 this is ceil(113.3) = 114. Hardness 1 gives factor 1 and full alpha
        // 255.
        stepAlpha = Math.ceil(255 / factor).toInt()

        brushPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            alpha = stepAlpha
        }
    }


    /**
     * Returns the brush program, set up with the brush texture, color and size.
     */
    fun getBrushGlProgram(): GlProgram {
        // Copying the mutable property into a local allows the null check to smart-cast it.
        val programColor = glProgramBrushDraw
        if (programColor != null) {
            programColor.use()
            programColor.setUniformImage(brushTexture)
            programColor.setUniformColor(
                Color.red(brush.color) / 255f,
                Color.green(brush.color) / 255f,
                Color.blue(brush.color) / 255f,
                stepAlpha.toFloat() / (0xFF)
            )

            programColor.setUniformBrushSize(
                relativeContext.toAbsoluteSize(brush.radius * 2).toFloat()
            )
            return programColor
        } else
            throw RuntimeException("Call setupForGlIfNeeded()")
    }

    fun setupForGlIfNeeded() {
        if (needGlSetup) {
            // The flag is cleared first, so the texture and program are created only once per
            // drawer.
            needGlSetup = false

            val brushTexture = GlImageTexture()
            brushTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            brushTexture.setBitmap(brushBitmap)
            this.brushTexture = brushTexture
            glProgramBrushDraw = GlProgramBrushDraw()
        }
    }

    /**
     * Creates the bitmap for the brush
     */
    private fun createBrushBitmap(): Bitmap {
        // The diameter is in absolute pixels, and the bitmap side is rounded up to a whole pixel.
        val size = relativeContext.toAbsoluteSize(2 * brush.radius)
        val bitmap = UnusedBitmapPool.get().createBitmap(
            ceil(size).toInt(),
            ceil(size).toInt(),
            ARGB_8888)
        val androidCanvas = Canvas(bitmap)
        val xCenter = relativeContext.toAbsoluteSize(brush.radius).toFloat()
        val yCenter = relativeContext.toAbsoluteSize(brush.radius).toFloat()
        val radius = relativeContext.toAbsoluteSize(brush.radius).toFloat()

        val paint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            // Opaque white up to the hardness fraction of the radius, then fading to transparent
            // white at the edge. For example, hardness 0.5 keeps the inner half solid.
            shader = RadialGradient(
                xCenter, yCenter, radius,
                intArrayOf(Color.WHITE, Color.WHITE and 0x00FFFFFF),
                floatArrayOf(brush.hardness.toFloat(), 1f),
                Shader.TileMode.CLAMP
            )
        }
        androidCanvas.drawCircle(xCenter, yCenter, radius, paint)

        // Returns an immutable copy, and the pooled drawing bitmap is recycled.
        val ret = bitmap.copy(ARGB_8888, false)
        bitmap.recycle()
        return ret
    }

    internal fun draw(canvas: Canvas?, x: Double, y: Double) {
        if (canvas != null) {
            // Subtracting the radius offsets moves the bitmap's top-left corner so that its center
            // lands on (x, y).
            canvas.drawBitmap(brushBitmap, (relativeContext.toAbsoluteX(x) - xAbsoluteOffset).toFloat(), (relativeContext.toAbsoluteY(y) - yAbsoluteOffset).toFloat(), brushPaint)
        }
    }

    internal fun correctBounds(bounds: RectF) {
        // Grows the bounds by the radius on the left and top, and by diameter minus radius on the
        // right and bottom, plus a 1-pixel margin on each side.
        bounds.set(
            (bounds.left - 1.0 - xAbsoluteOffset).toFloat(), (bounds.top - 1.0 - yAbsoluteOffset).toFloat(),
            (bounds.right + 1.0 + (relativeContext.toAbsoluteSize(brush.radius * 2) - xAbsoluteOffset)).toFloat(),
            (bounds.bottom + 1.0 + (relativeContext.toAbsoluteSize(brush.radius * 2) - yAbsoluteOffset)).toFloat()
        )
    }

}
