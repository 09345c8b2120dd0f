package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/**
 * Colour matrices for the adjustment values the editor stores: saturation, contrast and brightness
 * are offsets where 0 leaves the colours unchanged; opacity is a factor where 1 does.
 */
object ColorMatrixUtils {

    /** 0 keeps the saturation, -1 makes grey, 1 doubles it. */
    @JvmStatic
    fun generateSaturationMatrix(saturation: Float) = ColorMatrix().apply { setSaturation(1f + saturation) }

    /** Scales the colours around mid grey by 1 + [contrast]. */
    @JvmStatic
    fun generateContrastMatrix(contrast: Float): ColorMatrix {
        val scale = 1f + contrast
        val translate = (1f - scale) * 0.5f * 255f
        return ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, translate,
            0f, scale, 0f, 0f, translate,
            0f, 0f, scale, 0f, translate,
            0f, 0f, 0f, 1f, 0f
        ))
    }

    /** Adds [brightness] times full intensity to every colour channel. */
    @JvmStatic
    fun generateBrightnessMatrix(brightness: Float): ColorMatrix {
        val translate = brightness * 255f
        return ColorMatrix(floatArrayOf(
            1f, 0f, 0f, 0f, translate,
            0f, 1f, 0f, 0f, translate,
            0f, 0f, 1f, 0f, translate,
            0f, 0f, 0f, 1f, 0f
        ))
    }

    /** Multiplies the alpha by [opacity]. */
    @JvmStatic
    fun generateOpacityMatrix(opacity: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
}
