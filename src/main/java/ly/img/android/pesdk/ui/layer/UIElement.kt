/*
 * Serves as the base for overlay elements that draw through their own canvas transformation. Each
 * element keeps a local position, size and rotation plus an optional worldTransformation. World
 * values are derived by mapping local values through that transformation, and its stored inverse
 * maps world values back. The world position is cached and recomputed only after x, y or the world
 * transformation change, while every transformation getter rebuilds its matrix on each read. draw
 * concatenates transformation onto the canvas, applies an inverting filter when contrast is
 * needed, and then calls onDraw.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs

abstract class UIElement {

    companion object {
        /**
         * Maps each colour channel c to 255 - c and keeps alpha, which inverts the drawn colours.
         */
        @JvmField
        protected val invertFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f)))
    }

    protected val uiDensity: Float
    init {
        uiDensity = PESDK.getAppResource().displayMetrics.density
    }
    protected val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    protected open val mainColor: Int = paint.color
    protected var contrastReferanceColor: Int = Color.TRANSPARENT

    /**
     * True only when contrast was requested, the main colour is not transparent, and its luminance
     * differs from the reference by less than 0.3. For example, white at 1.0 against a reference
     * of 0.8 differs by 0.2, so it is drawn inverted.
     */
    protected open var drawWithContrast: Boolean = false
        get() = field && mainColor != Color.TRANSPARENT && abs(ColorUtils.calculateLuminance(mainColor) -
                ColorUtils.calculateLuminance(contrastReferanceColor)) < 0.3

    var visible: Boolean = true
    var minWorldWidth = 0f
    var minWorldHeight = 0f
    var minWidth = 0f
    var minHeight = 0f
    /**
     * Reads are clamped to minWidth while the stored value is kept, so a width of 10 with minWidth
     * 28 reads as 28.
     */
    protected open var width = 0f
        get() = field.butMin(minWidth)
    protected open var height = 0f
        get() = field.butMin(minHeight)

    protected val relativePivot = floatArrayOf(0f, 0f)

    /**
     * Refilled from the current size on every read and returned as the same array; the default
     * relativePivot of 0,0 puts the pivot at the top-left corner.
     */
    protected val pivotPoint = floatArrayOf(0f, 0f)
        get() = field.also {
            it[0] = width * relativePivot[0]
            it[1] = height * relativePivot[1]
        }
    protected val worldPivotPoint = floatArrayOf(0f, 0f)
        get() = field.also {
            it[0] = worldWidth * relativePivot[0]
            it[1] = worldHeight * relativePivot[1]
        }


    open var worldTransformation: Transformation? = null
        set(value) {
            // The old inverse is recycled before a new one is obtained, and the cached world
            // position is marked stale. A null value makes world values equal the local ones.
            field = value
            invertedWorldTransformation?.recycle()
            invertedWorldTransformation = value?.obtainInverted()
            flagDirtyWorld()
        }
    protected var invertedWorldTransformation: Transformation? = null


    protected val transformation: Transformation = Transformation.permanent()
        get() = field.also { transformation ->
            transformation.reset()
            // Translates so the pivot lands on the world position, then rotates about that
            // position. For example, worldX 100 with a world pivot of 20 translates by 80.
            transformation.postTranslate(worldX - worldPivotPoint[0], worldY - worldPivotPoint[1])
            transformation.postRotate(worldRotation, worldX, worldY)
        }

    protected val invertedTransformation: Transformation = Transformation.permanent()
        get() = field.also {
            transformation.invert(it)
        }

    protected val localTransformation: Transformation = Transformation.permanent()
        get() = field.also { transformation ->
            transformation.reset()
            transformation.postTranslate(pos[0] - pivotPoint[0], pos[1] - pivotPoint[1])
            transformation.postRotate(rotation, pos[0], pos[1])
        }

    protected val invertedLocalTransformation: Transformation = Transformation.permanent()
        get() = field.also {
            localTransformation.invert(it)
        }

    protected open val pos = floatArrayOf(0f, 0f)
    protected open val worldPosBackingField = floatArrayOf(0f, 0f)
    /**
     * Recomputed from pos only when flagged dirty; otherwise the last mapped value is returned.
     */
    protected open val worldPos: FloatArray
        get() {
            val worldPos = worldPosBackingField
            if (isWorldPosDirty) {
                isWorldPosDirty = false
                worldPos[0] = pos[0]
                worldPos[1] = pos[1]
                worldTransformation?.mapPoints(worldPos)
            }
            return worldPos
        }

    private var isWorldPosDirty = true

    private fun flagDirtyWorld() {
        isWorldPosDirty = true
        onDirtyWorld()
    }

    @Suppress("MemberVisibilityCanPrivate")
    open fun onDirtyWorld() {
    }

    open var x: Float
        get() = pos[0]
        set(x) {
            pos[0] = x
            flagDirtyWorld()
        }

    open var y: Float
        get() = pos[1]
        set(y) {
            pos[1] = y
            flagDirtyWorld()
        }

    /**
     * A rotation change needs no dirty flag, because it only affects the transformations, which
     * are rebuilt on every read.
     */
    open var rotation: Float = 0f

    open val worldX: Float
        get() = worldPos[0]

    open val worldY: Float
        get() = worldPos[1]

    open var worldRotation: Float
        get() = mapRotationFromLocalToWorld(rotation)
        set(value) {
            rotation = mapRotationFromWorldToLocal(value)
        }

    open var worldWidth: Float
        get() = mapSizeFromLocalToWorld(width).butMin(minWorldWidth)
        set(value) {
            width = mapSizeFromWorldToLocal(value)
        }

    open var worldHeight: Float
        get() = mapSizeFromLocalToWorld(height).butMin(minWorldHeight)
        set(value) {
            height = mapSizeFromWorldToLocal(value)
        }


    @Suppress("MemberVisibilityCanPrivate")
    open fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }


    /**
     * Without a world transformation, sizes and rotations pass through unchanged.
     */
    protected fun mapSizeFromWorldToLocal(value: Float): Float {
        return invertedWorldTransformation?.mapRadius(value) ?: (value)
    }

    protected fun mapSizeFromLocalToWorld(value: Float): Float {
        return worldTransformation?.mapRadius(value) ?: (value)
    }

    protected fun mapRotationFromWorldToLocal(value: Float): Float {
        return invertedWorldTransformation?.mapRotation(value) ?: (value)
    }

    protected fun mapRotationFromLocalToWorld(value: Float): Float {
        return worldTransformation?.mapRotation(value) ?: (value)
    }

    /**
     * The vector comes from a pool, so the caller recycles it after use, as TouchableUIElement
     * does.
     */
    fun obtainLocalToWorldTransformedVector(): TransformedVector {
        val transformedVector = TransformedVector.obtain()
        transformedVector.updateTransformation(transformation, 1, 1)
        return transformedVector
    }


    fun setWorldPos(pos: FloatArray) {
        setWorldPos(pos[0], pos[1])
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun setWorldPos(x: Float, y: Float) {
        val worldPos = worldPos
        worldPos[0] = x
        worldPos[1] = y
        val invertedWorldTransformation = invertedWorldTransformation
        if (invertedWorldTransformation != null) {
            this.pos[0] = worldPos[0]
            this.pos[1] = worldPos[1]
            invertedWorldTransformation.mapPoints(this.pos)
            this.isWorldPosDirty = false
        } else {
            // Without a world transformation the world position is the local one.
            this.pos[0] = x
            this.pos[1] = y
        }
    }


    open fun setPos(pos: FloatArray) {
        setPos(pos[0], pos[1])
    }

    open fun setPos(x: Float, y: Float) {
        this.x = x
        this.y = y
    }


    /**
     * Maps the world size at the local position and rotation; the rect comes from MultiRect.obtain
     * and belongs to the caller.
     */
    open fun obtainLocalBounds(): MultiRect {
        val localBounds = MultiRect.obtain(0f, 0f, worldWidth, worldHeight)
        localTransformation.mapRect(localBounds)
        return localBounds
    }


    fun draw(canvas: Canvas) {
        if (!visible)
            return
        // save and restore keep this element's transformation from affecting later drawing on the
        // canvas.
        canvas.save()
        canvas.concat(transformation)
        // The filter is set again on every draw, so a contrast change shows on the next draw.
        paint.colorFilter = if (drawWithContrast) invertFilter else null
        onDraw(canvas)
        canvas.restore()
    }

    abstract fun onDraw(canvas: Canvas)

    open fun makeContrastTo(@ColorInt contrastReferanceColor: Int) {
        // This only requests contrast; drawWithContrast still applies the luminance check.
        drawWithContrast = true
        this.contrastReferanceColor = contrastReferanceColor
    }

    open fun resetContrast() {
        drawWithContrast = false
    }
}
