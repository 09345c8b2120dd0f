/*
 * Wraps the default vertex shader and the chunk fragment shader, with setters for alpha and image.
 * Each setter caches its uniform location after the first lookup (-1 means not fetched) and writes
 * to the active program.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.brush.R;

abstract class GlProgramBase_ChunkDraw extends GlProgram {
  private int u_alpha_handle = -1;
  private int u_image_handle = -1;

  public GlProgramBase_ChunkDraw() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_chunk)
    );
  }

  public void setUniformAlpha(float value) {
    if (u_alpha_handle == -1) {
      u_alpha_handle = getUniform("u_alpha");
    }
    GLES20.glUniform1f(u_alpha_handle, value);
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }


  /**
   * Resetting to -1 forces a new location lookup on the next setter call.
   */
  @Override
  public void onHandlesInvalid() {
    u_alpha_handle = -1;
    u_image_handle = -1;
  }
}
