package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log
import java.util.concurrent.LinkedBlockingQueue
import ly.img.android.opengl.canvas.GlObject

/**
 * The thread that owns the GL (ES 2) context. Work is queued with queueEvent and runs with the
 * context current on a small offscreen surface; drawOn draws into a window (a Surface or a
 * SurfaceTexture) and shows it. All GlObjects live in this one context: when the thread ends they
 * are released, and told of the new context when a later thread starts.
 */
class GLThread : Thread("GlRenderThread") {

    private val queue = LinkedBlockingQueue<Runnable>()

    @Volatile
    private var isRunning = true

    // Nullable: the EGL14 constants are made natively and may be null where no EGL runs.
    private var display: EGLDisplay? = null
    private var context: EGLContext? = null
    private var config: EGLConfig? = null
    private var offscreenSurface: EGLSurface? = null
    private val windowSurfaces = HashMap<Any, EGLSurface?>()

    fun queueEvent(runnable: Runnable) {
        queue.add(runnable)
    }

    /**
     * True if called on this thread.
     */
    val isCurrentThread: Boolean
        get() = currentThread() === this

    override fun run() {
        setupEgl()
        if (hasRunBefore) GlObject.reboundAllGlObjects()
        hasRunBefore = true
        try {
            while (isRunning) {
                val event = queue.take()
                try {
                    event.run()
                } catch (e: InterruptedException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "GL event failed", e)
                }
            }
        } catch (ignored: InterruptedException) {
        } finally {
            GlObject.releaseAllGlObjects()
            releaseEgl()
        }
    }

    /**
     * Runs the block with the window's surface current and shows the result. The window is an
     * android Surface or SurfaceTexture; without one the block draws offscreen.
     * Must be called on this thread.
     */
    fun drawOn(window: Any?, block: () -> Unit) {
        val surface: EGLSurface? = if (window != null) {
            windowSurfaces.getOrPut(window) {
                EGL14.eglCreateWindowSurface(display, config, window, intArrayOf(EGL14.EGL_NONE), 0)
            }
        } else offscreenSurface
        EGL14.eglMakeCurrent(display, surface, surface, context)
        try {
            block()
        } finally {
            if (window != null) EGL14.eglSwapBuffers(display, surface)
            EGL14.eglMakeCurrent(display, offscreenSurface, offscreenSurface, context)
        }
    }

    /**
     * Drops the EGL surface of a window that is gone. May be called on any thread.
     */
    fun releaseWindow(window: Any) {
        queueEvent(Runnable {
            windowSurfaces.remove(window)?.let { EGL14.eglDestroySurface(display, it) }
        })
    }

    /**
     * Called when GL ran out of memory: waits for pending GL work and lets the runtime collect.
     */
    fun freeMemory() {
        GLES20.glFinish()
        System.gc()
    }

    /**
     * Ends the thread after the events already queued; the GL context is released with it.
     */
    fun terminate() {
        queueEvent(Runnable { isRunning = false })
    }

    private fun setupEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        EGL14.eglChooseConfig(
            display,
            intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT or EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            ), 0, configs, 0, 1, count, 0
        )
        config = configs[0]
        context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        offscreenSurface = EGL14.eglCreatePbufferSurface(
            display, config,
            intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
        )
        EGL14.eglMakeCurrent(display, offscreenSurface, offscreenSurface, context)
    }

    private fun releaseEgl() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        windowSurfaces.values.forEach { EGL14.eglDestroySurface(display, it) }
        windowSurfaces.clear()
        EGL14.eglDestroySurface(display, offscreenSurface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
    }

    companion object {
        private const val TAG = "GLThread"

        @Volatile
        private var hasRunBefore = false
    }
}
