package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/**
 * Draws on the android canvas over the GL preview (handles, frames, guides).
 */
interface UIOverlayDrawer {
    fun onDrawUI(canvas: Canvas)
}
