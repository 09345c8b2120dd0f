package ly.img.android.pesdk.backend.encoder.video

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * The GL target that feeds a video encoder: an EGL window surface on the encoder's input
 * [Surface], with its own context that shares textures with the context current at creation
 * (the editor's GL thread), so the rendered frames can be drawn into it.
 */
class VideoEncoderInputSurface(private val surface: Surface) {

    private val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val eglContext: EGLContext
    private val eglSurface: EGLSurface

    private var previousDisplay = EGL14.EGL_NO_DISPLAY
    private var previousDrawSurface = EGL14.EGL_NO_SURFACE
    private var previousReadSurface = EGL14.EGL_NO_SURFACE
    private var previousContext = EGL14.EGL_NO_CONTEXT

    init {
        val configs = arrayOfNulls<EGLConfig>(1)
        val configCount = IntArray(1)
        EGL14.eglChooseConfig(display, intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        ), 0, configs, 0, 1, configCount, 0)

        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(),
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                intArrayOf(EGL14.EGL_NONE), 0)
    }

    /**
     * Makes this surface the GL target; [disable] gives the target back to what was current.
     */
    fun enable() {
        previousDisplay = EGL14.eglGetCurrentDisplay()
        previousDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        previousReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        previousContext = EGL14.eglGetCurrentContext()
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
    }

    fun disable() {
        if (previousDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(previousDisplay, previousDrawSurface, previousReadSurface, previousContext)
        } else {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
    }

    /**
     * Stamps the next frame handed over by [swapBuffers] with this time.
     */
    fun setPresentationTime(presentationTimeInNanoseconds: Long) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeInNanoseconds)
    }

    /**
     * Hands the drawn frame to the encoder.
     */
    fun swapBuffers(): Boolean = EGL14.eglSwapBuffers(display, eglSurface)

    fun release() {
        EGL14.eglDestroySurface(display, eglSurface)
        EGL14.eglDestroyContext(display, eglContext)
        surface.release()
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
