/*
 * Wraps the default vertex shader and the duo-tone fragment shader, with setters for intensity,
 * dark and light colors, and the image. Each setter caches its uniform location after the first
 * lookup (-1 means not fetched) and writes to the program currently in use, so this program must
 * be active first.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.R;

abstract class GlProgramBase_DuoTone extends GlProgram {
  private int u_intensity_handle = -1;
  private int u_dark_handle = -1;
  private int u_image_handle = -1;
  private int u_light_handle = -1;

  public GlProgramBase_DuoTone() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_duo_tone)
    );
  }

  public void setUniformIntensity(float value) {
    if (u_intensity_handle == -1) {
      u_intensity_handle = getUniform("u_intensity");
    }
    GLES20.glUniform1f(u_intensity_handle, value);
  }

  /**
   * Both dark overloads share u_dark_handle; the array form reads four floats from index 0.
   */
  public void setUniformDark(float x, float y, float z, float w) {
    if (u_dark_handle == -1) {
      u_dark_handle = getUniform("u_dark");
    }
    GLES20.glUniform4f(u_dark_handle, x, y, z, w);
  }

  public void setUniformDark(float[] values) {
    if (u_dark_handle == -1) {
      u_dark_handle = getUniform("u_dark");
    }
    GLES20.glUniform4fv(u_dark_handle, 1, values, 0);
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  /**
   * Same pattern as the dark color, with its own cached handle for u_light.
   */
  public void setUniformLight(float x, float y, float z, float w) {
    if (u_light_handle == -1) {
      u_light_handle = getUniform("u_light");
    }
    GLES20.glUniform4f(u_light_handle, x, y, z, w);
  }

  public void setUniformLight(float[] values) {
    if (u_light_handle == -1) {
      u_light_handle = getUniform("u_light");
    }
    GLES20.glUniform4fv(u_light_handle, 1, values, 0);
  }


  /**
   * Resetting to -1 makes each setter query its location again on its next call.
   */
  @Override
  public void onHandlesInvalid() {
    u_intensity_handle = -1;
    u_dark_handle = -1;
    u_image_handle = -1;
    u_light_handle = -1;
  }
}
