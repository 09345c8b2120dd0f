package ly.img.android.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a layer texture over the background texture with an alpha and a blend mode.
 */
public class GlProgramLayerDraw extends GlProgram {
  private int u_image_handle = -1;
  private int u_backgroundImage_handle = -1;
  private int u_alpha_handle = -1;
  private int u_blendmode_handle = -1;

  public GlProgramLayerDraw() {
    super(
      new GlVertexShader(R.raw.vertex_shader_layer),
      new GlFragmentShader(R.raw.fragment_shader_layer_draw)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setUniformAlpha(float value) {
    if (u_alpha_handle == -1) {
      u_alpha_handle = getUniform("u_alpha");
    }
    GLES20.glUniform1f(u_alpha_handle, value);
  }

  /**
   * The blend mode's ordinal picks the formula in the shader; null draws normally.
   */
  public void setUniformBlendmode(Enum<?> blendMode) {
    if (u_blendmode_handle == -1) {
      u_blendmode_handle = getUniform("u_blendmode");
    }
    GLES20.glUniform1i(u_blendmode_handle, blendMode == null ? 0 : blendMode.ordinal());
  }

  /**
   * Without a background texture the layer is blended over nothing (texture unit 1 unbound).
   */
  public void setUniformBackgroundImage(GlTexture texture) {
    if (u_backgroundImage_handle == -1) {
      u_backgroundImage_handle = getUniform("u_backgroundImage");
    }
    if (texture != null) {
      texture.bindTexture(u_backgroundImage_handle, GLES20.GL_TEXTURE1);
    } else {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      GLES20.glUniform1i(u_backgroundImage_handle, 1);
    }
  }

  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_backgroundImage_handle = -1;
    u_alpha_handle = -1;
    u_blendmode_handle = -1;
  }
}
