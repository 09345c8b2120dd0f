/*
 * Renders GL content into a TextureView on the shared GL render thread. render() keeps at most one
 * frame queued, and only while a SurfaceTexture exists. The queued frame draws on that texture:
 * while setup is pending it first runs every SetupInit initializer, in the order the delegates
 * were created, and then glSetup. When the watcher GL object is released, setup is marked pending
 * again, so the next frame rebuilds all GL values. The texture is stored when it becomes
 * available; on destruction it is cleared and its window is released through the GL thread, if one
 * exists.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GLThread
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A TextureView drawn with GL on the shared GL thread (small previews in lists). Values declared
 * with SetupInit are made on the GL thread before glSetup, and again after a GL context loss.
 */
abstract class ImgLyUITextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    /**
     * Each SetupInit adds itself here when it is constructed, so the initializers later run in
     * creation order.
     */
    private val setupBlocks = mutableListOf<SetupInit<*>>()

    @Volatile
    private var surfaceTexture: SurfaceTexture? = null
    @Volatile
    private var needSetup = true
    private var attached = false
    private val renderQueued = AtomicBoolean(false)

    private val glContextWatcher = object : GlObject() {
        override fun onRelease() {
            needSetup = true
        }
    }

    /**
     * Property delegate whose value is made on the GL thread during setup; it holds nothing until
     * the first setup has run.
     */
    inner class SetupInit<T>(private val initializer: () -> T) {
        private var value: Any? = null

        init {
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value as T

        fun init() {
            value = initializer()
        }
    }

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    protected abstract fun glSetup(): Boolean

    protected abstract fun onDrawGl()

    fun isAttached(): Boolean = attached

    /**
     * Queues a frame on the GL thread; requests made while one is queued are merged into it.
     */
    fun render() {
        // The flag is cleared inside the runnable before drawing, so a request made while a frame
        // draws queues one more frame.
        if (surfaceTexture != null && renderQueued.compareAndSet(false, true)) {
            val glThread = ThreadUtils.getGlRender()
            glThread.queueEvent(Runnable {
                renderQueued.set(false)
                drawFrame(glThread)
            })
        }
    }

    private fun drawFrame(glThread: GLThread) {
        // The texture may be destroyed between queueing and running; the frame is then skipped.
        val window = surfaceTexture ?: return
        glThread.drawOn(window) {
            if (needSetup) {
                // The SetupInit values are remade before glSetup so glSetup can read them; if
                // glSetup returns false, setup stays pending and both run again on the next frame.
                setupBlocks.forEach { it.init() }
                needSetup = !glSetup()
            }
            if (!needSetup) {
                onDrawGl()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        attached = false
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceTexture = surface
        render()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        render()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceTexture = null
        ThreadUtils.getGlRenderIfExists()?.releaseWindow(surface)
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
