/*
 * Builds a fixed shader pair whose only uniform is the "u_image" texture; the setter caches that
 * location until onHandlesInvalid resets it after a rebuild.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Converts a texture to YUV for the JPEG writer.
 */
public class GlProgramShiftOrderAndConvertToYUV extends GlProgram {
  private int u_image_handle = -1;

  public GlProgramShiftOrderAndConvertToYUV() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_shift_order_yuv)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // getUniform above links the program first if needed; the sampler then gets unit 0.
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
  }
}
