/*
 * A vertex-stage GlShader read from a raw resource, compiled per context.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

class GlVertexShader(resourceId: Int) : GlShader(resourceId, GLES20.GL_VERTEX_SHADER)
