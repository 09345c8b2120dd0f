/*
 * Holds the mutable font, colours, alignment and line spacing that style a text design.
 */
package ly.img.android.pesdk.backend.text_design.model.config

import android.graphics.Color
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.config.FontAsset

data class TextDesignAttributes(
    var font: FontAsset,
    var tintColor: Int = Color.WHITE,
    var textColor: Int = tintColor,
    var alignment: Paint.Align = Paint.Align.LEFT,
    var lineSpacing: Float = 1F
) {
    companion object {
        /**
         * Shared placeholder with an empty font asset; its fields are var, so changes reach every
         * user.
         */
        @JvmField
        val DUMMY = TextDesignAttributes(FontAsset("", ""))
    }
}
