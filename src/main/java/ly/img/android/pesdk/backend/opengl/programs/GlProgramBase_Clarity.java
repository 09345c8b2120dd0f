/*
 * Wraps the default vertex shader and the clarity fragment shader, with setters for clarity, color
 * offset, color matrix, image and pixel dimension. Each setter fetches its uniform location on
 * first use, caches it with -1 meaning "not fetched", and writes through GLES20 to the program
 * currently in use, so this program must be active before any setter runs.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.R;

abstract class GlProgramBase_Clarity extends GlProgram {
  private int u_clarity_handle = -1;
  private int u_colorOffset_handle = -1;
  private int u_colorMatrix_handle = -1;
  private int u_image_handle = -1;
  private int u_pixelDimension_handle = -1;

  public GlProgramBase_Clarity() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_clarity)
    );
  }

  public void setUniformClarity(float value) {
    if (u_clarity_handle == -1) {
      u_clarity_handle = getUniform("u_clarity");
    }
    GLES20.glUniform1f(u_clarity_handle, value);
  }

  /**
   * Both color offset overloads share one cached handle; the array form reads four floats from
   * index 0.
   */
  public void setUniformColorOffset(float x, float y, float z, float w) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4f(u_colorOffset_handle, x, y, z, w);
  }

  public void setUniformColorOffset(float[] values) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4fv(u_colorOffset_handle, 1, values, 0);
  }

  /**
   * Sixteen floats from index 0 with transpose false, so the matrix must be laid out in
   * column-major order.
   */
  public void setUniformColorMatrix(float[] values) {
    if (u_colorMatrix_handle == -1) {
      u_colorMatrix_handle = getUniform("u_colorMatrix");
    }
    GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, values, 0);
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  /**
   * Both overloads share one handle; the array form reads two floats from index 0.
   */
  public void setUniformPixelDimension(float x, float y) {
    if (u_pixelDimension_handle == -1) {
      u_pixelDimension_handle = getUniform("u_pixelDimension");
    }
    GLES20.glUniform2f(u_pixelDimension_handle, x, y);
  }

  public void setUniformPixelDimension(float[] values) {
    if (u_pixelDimension_handle == -1) {
      u_pixelDimension_handle = getUniform("u_pixelDimension");
    }
    GLES20.glUniform2fv(u_pixelDimension_handle, 1, values, 0);
  }


  /**
   * Clearing all five handles makes the next call of each setter look its location up again.
   */
  @Override
  public void onHandlesInvalid() {
    u_clarity_handle = -1;
    u_colorOffset_handle = -1;
    u_colorMatrix_handle = -1;
    u_image_handle = -1;
    u_pixelDimension_handle = -1;
  }
}
