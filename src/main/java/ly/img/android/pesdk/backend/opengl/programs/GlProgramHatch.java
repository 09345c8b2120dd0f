/*
 * Draws a texture as cross hatching with the default vertex shader and the hatch fragment shader.
 * Each setter looks up its uniform location the first time it is called and keeps it, and
 * onHandlesInvalid drops all kept locations so they are looked up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.pesdk.backend.filter.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a texture as cross hatching.
 */
public class GlProgramHatch extends GlProgram {
  /**
   * A value of -1 means the location has not been looked up yet.
   */
  private int u_image_handle = -1;
  private int u_delta_handle = -1;
  private int u_width_handle = -1;
  private int u_height_handle = -1;

  public GlProgramHatch() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_hatch)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setDelta(float value) {
    if (u_delta_handle == -1) {
      u_delta_handle = getUniform("u_delta");
    }
    GLES20.glUniform1f(u_delta_handle, value);
  }

  public void setWidth(float value) {
    if (u_width_handle == -1) {
      u_width_handle = getUniform("u_width");
    }
    GLES20.glUniform1f(u_width_handle, value);
  }

  public void setHeight(float value) {
    if (u_height_handle == -1) {
      u_height_handle = getUniform("u_height");
    }
    GLES20.glUniform1f(u_height_handle, value);
  }

  /**
   * Every handle goes back to -1, so each setter queries its location again on its next call.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_delta_handle = -1;
    u_width_handle = -1;
    u_height_handle = -1;
  }
}
