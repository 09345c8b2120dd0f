/*
 * Each call supplies a new GLThread that has already been started.
 */
package ly.img.android.pesdk.backend.operator.headless

import ly.img.android.opengl.egl.GLThread

internal object GlThreadProvider : () -> GLThread {
  override fun invoke() = GLThread().also { it.start() }
}
