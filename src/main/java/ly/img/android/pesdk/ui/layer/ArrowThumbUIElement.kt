/*
 * Draws a bitmap resource as a touchable thumb that is sized to the bitmap and pivoted at its
 * centre or at its bottom centre, depending on the alignment. Touch distance is measured in the
 * thumb's own coordinates. The touch point is mapped back through the local transformation, and
 * its distance from the local origin is returned, using a pooled vector that is obtained and
 * recycled on each call.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * Touchable thumb that draws a bitmap resource.
 */
class ArrowThumbUIElement(val type: THUMB_ALIGNMENT,
                          paddingThumpRes: Int) : TouchableUIElement() {
    companion object {
        @JvmField
        var MAIN_COLOR = 0xFFFFFFFF.toInt()
    }

    enum class THUMB_ALIGNMENT {
        CENTER,
        BOTTOM
    }


    /**
     * Decoded once, at construction; its pixel size sets the element's width and height in init.
     */
    private val paddingThumpBitmap = BitmapFactoryUtils.decodeResource(PESDK.getAppResource(), paddingThumpRes)

    override val mainColor: Int
        get() = MAIN_COLOR


    init {
        when (type) {

            THUMB_ALIGNMENT.CENTER -> relativePivot.set(.5f, .5f)
            THUMB_ALIGNMENT.BOTTOM -> relativePivot.set(.5f, 1f)

        }
        width = paddingThumpBitmap.width.toFloat()
        height = paddingThumpBitmap.height.toFloat()

        touchable = true
    }

    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val localPos = TransformedVector.obtain()
        localPos.updateTransformation(localTransformation)
        localPos.setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)
        val distance = VectorUtils.distance(0f, 0f, localPos.sourcePositionX, localPos.sourcePositionY)
        localPos.recycle()
        return distance
    }

    override fun onDraw(canvas: Canvas) {
        // Draws into a pooled rect that spans the bitmap's own size, and recycles the rect right
        // after drawing.
        val multiRect = MultiRect.obtain(0, 0, paddingThumpBitmap.width, paddingThumpBitmap.height)
        canvas.drawBitmap(paddingThumpBitmap, null, multiRect, paint)
        multiRect.recycle()
    }


}
