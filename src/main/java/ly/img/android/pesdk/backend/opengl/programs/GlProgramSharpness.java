/*
 * Sharpens a texture with the default vertex shader and the sharpness fragment shader; the caller
 * sets the image, a pixel dimension and the sharpness strength. Each uniform location is looked up
 * on its setter's first call and kept until onHandlesInvalid clears it.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.pesdk.backend.adjustment.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Sharpens a texture.
 */
public class GlProgramSharpness extends GlProgram {
  /**
   * -1 marks a location not looked up yet.
   */
  private int u_image_handle = -1;
  private int u_pixelDimension_handle = -1;
  private int u_sharpness_handle = -1;

  public GlProgramSharpness() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_sharpness)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // The texture is bound on texture unit 0 for the u_image sampler.
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setUniformPixelDimension(float x, float y) {
    if (u_pixelDimension_handle == -1) {
      u_pixelDimension_handle = getUniform("u_pixelDimension");
    }
    GLES20.glUniform2f(u_pixelDimension_handle, x, y);
  }

  public void setUniformSharpness(float value) {
    if (u_sharpness_handle == -1) {
      u_sharpness_handle = getUniform("u_sharpness");
    }
    GLES20.glUniform1f(u_sharpness_handle, value);
  }

  /**
   * After this, the next call of each setter queries its location again.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_pixelDimension_handle = -1;
    u_sharpness_handle = -1;
  }
}
