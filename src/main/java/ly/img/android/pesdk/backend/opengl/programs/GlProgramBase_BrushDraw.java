/*
 * Wraps the particle vertex shader and the brush fragment shader, with setters for the image,
 * color and brush size uniforms. Each setter caches its uniform location after the first lookup,
 * using -1 for "not fetched", and writes to the program currently in use, so this program must be
 * active first.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.brush.R;

abstract class GlProgramBase_BrushDraw extends GlProgram {
  private int u_image_handle = -1;
  private int u_color_handle = -1;
  private int u_brushSize_handle = -1;

  public GlProgramBase_BrushDraw() {
    super(
      new GlVertexShader(R.raw.vertex_shader_particle),
      new GlFragmentShader(R.raw.fragment_shader_brush)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  /**
   * Both color overloads share one cached handle; the array version reads four floats from index
   * 0.
   */
  public void setUniformColor(float x, float y, float z, float w) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4f(u_color_handle, x, y, z, w);
  }

  public void setUniformColor(float[] values) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4fv(u_color_handle, 1, values, 0);
  }

  public void setUniformBrushSize(float value) {
    if (u_brushSize_handle == -1) {
      u_brushSize_handle = getUniform("u_brushSize");
    }
    GLES20.glUniform1f(u_brushSize_handle, value);
  }


  /**
   * Resetting to -1 makes each setter look its location up again on its next call.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_color_handle = -1;
    u_brushSize_handle = -1;
  }
}
