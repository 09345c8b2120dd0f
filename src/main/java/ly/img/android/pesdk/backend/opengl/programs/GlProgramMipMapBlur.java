package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.filter.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * The part the blur programs share: they read a virtual mip map, and the blur radius picks a level
 * of it. Each program's fragment shader adds its own shape of the sharp area.
 */
public abstract class GlProgramMipMapBlur extends GlProgram {
  private int u_image_handle = -1;
  private int u_texSize_handle = -1;
  private int u_blurRadius_handle = -1;
  private int u_delta_handle = -1;
  private int u_offset_handle = -1;

  public void setUniformBlurRadius(float value) {
    if (u_blurRadius_handle == -1) {
      u_blurRadius_handle = getUniform("u_blurRadius");
    }
    GLES20.glUniform1f(u_blurRadius_handle, value);
  }

  public void setUniformDelta(float x, float y) {
    if (u_delta_handle == -1) {
      u_delta_handle = getUniform("u_delta");
    }
    GLES20.glUniform2f(u_delta_handle, x, y);
  }

  public void setUniformOffset(float x, float y, float z, float w) {
    if (u_offset_handle == -1) {
      u_offset_handle = getUniform("u_offset");
    }
    GLES20.glUniform4f(u_offset_handle, x, y, z, w);
  }


  private int u_lodRect_handle = -1;

  protected GlProgramMipMapBlur(int fragmentShader) {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(fragmentShader)
    );
  }

  /**
   * The shader is built for the number of mip map levels it reads.
   */
  public void setProgramConfig(GlVirtualMipMapTexture.VirtualTextureType type, int lodCount) {
    setFragmentDefine("LOD_COUNT", lodCount);
  }

  /**
   * Binds every level of the mip map and its level rects.
   */
  public void setUniformImage(GlVirtualMipMapTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    if (u_lodRect_handle == -1) {
      u_lodRect_handle = getUniform("u_lodRect");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    GLES20.glUniform4fv(u_lodRect_handle, GlVirtualMipMapTexture.MAX_LOD_COUNT, texture.lodRectsAsFloats(), 0);
  }

  /**
   * The output's own padding, relative to its size.
   */
  public void setOffset(float left, float top, float right, float bottom) {
    setUniformOffset(left, top, right, bottom);
  }

  public void setUniformTexSize(int width, int height) {
    if (u_texSize_handle == -1) {
      u_texSize_handle = getUniform("u_texSize");
    }
    GLES20.glUniform2f(u_texSize_handle, width, height);
  }

  @Override
  public void onHandlesInvalid() {
    u_lodRect_handle = -1;
    u_image_handle = -1;
    u_texSize_handle = -1;
    u_blurRadius_handle = -1;
    u_delta_handle = -1;
    u_offset_handle = -1;
  }
}
