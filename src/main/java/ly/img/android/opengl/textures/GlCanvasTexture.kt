package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.opengl.GLES20
import android.opengl.GLUtils
import java.util.concurrent.locks.ReentrantLock

/**
 * A texture painted with an android Canvas on any thread: lockCanvas, draw, unlock. The painted
 * bitmap is uploaded on the GL thread by updateTexture().
 */
open class GlCanvasTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) :
    GlTexture(GLES20.GL_TEXTURE_2D), AsyncTextureInterface {

    private val lock = ReentrantLock()
    private var bitmap: Bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    @Volatile
    private var isDirty = true
    @Volatile
    private var hasContent = false

    override val textureWidth: Int get() = bitmap.width
    override val textureHeight: Int get() = bitmap.height
    override val isExternalTexture: Boolean get() = false

    override fun onAttach(handle: Int) {}

    /**
     * Gives a new, empty canvas size; the content is drawn again after it.
     */
    fun setSize(width: Int, height: Int) {
        lock.lock()
        try {
            if (width != bitmap.width || height != bitmap.height) {
                bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Locks the bitmap and returns a cleared canvas on it; unlock() must follow.
     */
    fun lockCanvas(): Canvas? {
        lock.lock()
        return Canvas(bitmap).apply { drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }
    }

    fun unlock() {
        isDirty = true
        hasContent = true
        lock.unlock()
    }

    override fun updateTexture(): Boolean {
        if (isDirty && lock.tryLock()) {
            try {
                isDirty = false
                attach()
                GLES20.glBindTexture(textureTarget, textureHandle)
                GLUtils.texImage2D(textureTarget, 0, bitmap, 0)
                textureChanged()
            } finally {
                lock.unlock()
            }
        }
        return hasContent && textureHandle != -1
    }

    override fun onRelease() {
        super.onRelease()
        isDirty = true
    }
}
