/*
 * A GlShader created from a resource id as a GL_FRAGMENT_SHADER.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

class GlFragmentShader(resourceId: Int) : GlShader(resourceId, GLES20.GL_FRAGMENT_SHADER)
