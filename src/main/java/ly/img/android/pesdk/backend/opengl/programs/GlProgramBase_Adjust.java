/*
 * Wraps the default vertex shader and the adjustment fragment shader, with one setter per uniform.
 * Each setter fetches its uniform location once, caches it with -1 meaning "not fetched", and
 * writes the value through GLES20 to the program currently in use, so this program must be active
 * first. onHandlesInvalid clears all nine caches so they are looked up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.R;

abstract class GlProgramBase_Adjust extends GlProgram {
  /**
   * Each handle starts at -1 and keeps the location from its first lookup until onHandlesInvalid
   * resets it.
   */
  private int u_whites_handle = -1;
  private int u_temperature_handle = -1;
  private int u_gamma_handle = -1;
  private int u_shadows_handle = -1;
  private int u_colorOffset_handle = -1;
  private int u_blacks_handle = -1;
  private int u_colorMatrix_handle = -1;
  private int u_highlights_handle = -1;
  private int u_image_handle = -1;

  public GlProgramBase_Adjust() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_adjust)
    );
  }

  public void setUniformWhites(float value) {
    if (u_whites_handle == -1) {
      u_whites_handle = getUniform("u_whites");
    }
    GLES20.glUniform1f(u_whites_handle, value);
  }

  public void setUniformTemperature(float value) {
    if (u_temperature_handle == -1) {
      u_temperature_handle = getUniform("u_temperature");
    }
    GLES20.glUniform1f(u_temperature_handle, value);
  }

  public void setUniformGamma(float value) {
    if (u_gamma_handle == -1) {
      u_gamma_handle = getUniform("u_gamma");
    }
    GLES20.glUniform1f(u_gamma_handle, value);
  }

  public void setUniformShadows(float value) {
    if (u_shadows_handle == -1) {
      u_shadows_handle = getUniform("u_shadows");
    }
    GLES20.glUniform1f(u_shadows_handle, value);
  }

  /**
   * Both overloads share u_colorOffset_handle, so whichever runs first caches the location for the
   * other.
   */
  public void setUniformColorOffset(float x, float y, float z, float w) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4f(u_colorOffset_handle, x, y, z, w);
  }

  /**
   * Reads four floats from index 0, so the array needs at least four entries.
   */
  public void setUniformColorOffset(float[] values) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4fv(u_colorOffset_handle, 1, values, 0);
  }

  public void setUniformBlacks(float value) {
    if (u_blacks_handle == -1) {
      u_blacks_handle = getUniform("u_blacks");
    }
    GLES20.glUniform1f(u_blacks_handle, value);
  }

  /**
   * Sixteen floats from index 0 with transpose false, so OpenGL reads them in column-major order.
   */
  public void setUniformColorMatrix(float[] values) {
    if (u_colorMatrix_handle == -1) {
      u_colorMatrix_handle = getUniform("u_colorMatrix");
    }
    GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, values, 0);
  }

  public void setUniformHighlights(float value) {
    if (u_highlights_handle == -1) {
      u_highlights_handle = getUniform("u_highlights");
    }
    GLES20.glUniform1f(u_highlights_handle, value);
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // The image is always bound to texture unit 0.
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }


  /**
   * Resetting to -1 makes every setter query its location again on its next call.
   */
  @Override
  public void onHandlesInvalid() {
    u_whites_handle = -1;
    u_temperature_handle = -1;
    u_gamma_handle = -1;
    u_shadows_handle = -1;
    u_colorOffset_handle = -1;
    u_blacks_handle = -1;
    u_colorMatrix_handle = -1;
    u_highlights_handle = -1;
    u_image_handle = -1;
  }
}
