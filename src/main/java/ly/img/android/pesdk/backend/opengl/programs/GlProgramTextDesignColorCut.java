/*
 * Binds the layer vertex shader and the text-design colour-cut fragment shader into one program
 * and sets its u_background_color uniform. The uniform's location is looked up on first use,
 * cached, and cleared by onHandlesInvalid so that the next set looks it up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.pesdk.backend.text_design.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Fills the cut area of an inverted text design with its color.
 */
public class GlProgramTextDesignColorCut extends GlProgram {
  /**
   * A value of -1 means the location has not been looked up yet.
   */
  private int u_background_color_handle = -1;

  public GlProgramTextDesignColorCut() {
    super(
      new GlVertexShader(R.raw.vertex_shader_layer),
      new GlFragmentShader(R.raw.fragment_shader_text_design_color_cut)
    );
  }

  public void setUniformBackground_color(float x, float y, float z, float w) {
    if (u_background_color_handle == -1) {
      u_background_color_handle = getUniform("u_background_color");
    }
    GLES20.glUniform4f(u_background_color_handle, x, y, z, w);
  }

  public void setUniformBackground_color(float[] values) {
    if (u_background_color_handle == -1) {
      u_background_color_handle = getUniform("u_background_color");
    }
    // Reads four floats starting at index 0, so values needs at least four entries.
    GLES20.glUniform4fv(u_background_color_handle, 1, values, 0);
  }

  @Override
  public void onHandlesInvalid() {
    u_background_color_handle = -1;
  }
}
