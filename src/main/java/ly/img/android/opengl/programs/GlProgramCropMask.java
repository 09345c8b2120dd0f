/*
 * Sets the crop-mask shader's uniforms. Each setter fetches its uniform location once and caches
 * it until GlProgram calls onHandlesInvalid on a rebuild or context loss. glUniform writes to the
 * program in use, so use() should run before these setters.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;
import android.graphics.Color;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Masks a texture with a soft circle; outside it the mask color is shown.
 */
public class GlProgramCropMask extends GlProgram {
  /**
   * -1 means not looked up yet; getUniform also yields -1 for a uniform the linker dropped, and GL
   * ignores a set on -1.
   */
  private int u_image_handle = -1;
  private int u_bgColor_handle = -1;
  private int u_texSize_handle = -1;
  private int u_size_handle = -1;
  private int u_gradientSize_handle = -1;
  private int u_startPosition_handle = -1;

  public GlProgramCropMask() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_crop_mask)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setUniformSize(float value) {
    if (u_size_handle == -1) {
      u_size_handle = getUniform("u_size");
    }
    GLES20.glUniform1f(u_size_handle, value);
  }

  public void setUniformGradientSize(float value) {
    if (u_gradientSize_handle == -1) {
      u_gradientSize_handle = getUniform("u_gradientSize");
    }
    GLES20.glUniform1f(u_gradientSize_handle, value);
  }

  public void setUniformStartPosition(float x, float y) {
    if (u_startPosition_handle == -1) {
      u_startPosition_handle = getUniform("u_startPosition");
    }
    GLES20.glUniform2f(u_startPosition_handle, x, y);
  }

  /**
   * @param color the mask color as an ARGB int.
   */
  public void setUniformBgColor(int color) {
    if (u_bgColor_handle == -1) {
      u_bgColor_handle = getUniform("u_bgColor");
    }
    // Unpacks the ARGB int into 0..1 floats, so 0x80FF0000 gives (1, 0, 0, about 0.502).
    GLES20.glUniform4f(u_bgColor_handle, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
  }

  public void setUniformTexSize(int width, int height) {
    if (u_texSize_handle == -1) {
      u_texSize_handle = getUniform("u_texSize");
    }
    // The ints widen to floats, so 1920 x 1080 becomes (1920.0, 1080.0).
    GLES20.glUniform2f(u_texSize_handle, width, height);
  }

  /**
   * GlProgram calls this after a link, a release or a context loss; resetting every handle makes
   * the next setter query the new program.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_bgColor_handle = -1;
    u_texSize_handle = -1;
    u_size_handle = -1;
    u_gradientSize_handle = -1;
    u_startPosition_handle = -1;
  }
}
