package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Base of everything that owns GL state. Every instance is remembered (weakly), so when the GL
 * context is lost or renewed each one is told through onRelease and onRebound.
 */
abstract class GlObject {

    init {
        synchronized(instances) {
            // Forget the collected ones now and then, so the list stays small.
            if (instances.size % 64 == 63) instances.removeAll { it.get() == null }
            instances.add(WeakReference(this))
        }
    }

    /**
     * Frees the GL handles of this object; it must be rebuilt before the next use.
     */
    protected abstract fun onRelease()

    /**
     * Called when a new GL context is bound after the old one was released.
     */
    open fun onRebound() {}

    fun releaseGlContext() {
        onRelease()
    }

    /**
     * A value that falls back to its initializer whenever the GL context is released.
     */
    class GlContextBound<T>(private val initializer: () -> T) : GlObject() {
        private var value: T = initializer()

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
        }

        override fun onRelease() {
            value = initializer()
        }
    }

    companion object {
        // Held weakly and by identity; a GlObject's own equals/hashCode play no part.
        private val instances = ArrayList<WeakReference<GlObject>>()

        private fun snapshot(): List<GlObject> = synchronized(instances) { instances.mapNotNull { it.get() } }

        /**
         * Tells every living GlObject that the GL context is gone.
         */
        @JvmStatic
        fun releaseAllGlObjects() {
            snapshot().forEach { it.onRelease() }
        }

        /**
         * Tells every living GlObject that a new GL context is bound.
         */
        @JvmStatic
        fun reboundAllGlObjects() {
            snapshot().forEach { it.onRebound() }
        }

        /**
         * Runs the runnable on a GL thread of its own, with a GL context current; the thread
         * ends after it.
         */
        @JvmStatic
        fun runWithGlContext(runnable: Runnable) {
            ly.img.android.opengl.egl.GLThread().apply {
                start()
                queueEvent(runnable)
                terminate()
            }
        }

        /**
         * Reads the GL error flag; true if the last calls ran out of memory.
         */
        @JvmStatic
        fun glIsOutOfMemory(): Boolean = GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY
    }
}
