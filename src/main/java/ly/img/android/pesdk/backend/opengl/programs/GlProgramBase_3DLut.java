/*
 * Wraps the default vertex shader and the 3D LUT fragment shader, with one setter per uniform.
 * Each setter looks up its uniform location on first use and caches it, using -1 to mean "not
 * looked up yet", then writes the value through GLES20. onHandlesInvalid resets every cache, so
 * the next calls look the locations up again. Because glUniform calls target the program currently
 * in use, this program must be active when the setters run.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.R;

abstract class GlProgramBase_3DLut extends GlProgram {
  /**
   * -1 marks a location not yet fetched; all six handle fields follow this rule.
   */
  private int u_vTileCount_handle = -1;
  private int u_hTileCount_handle = -1;
  private int u_texRes_handle = -1;
  private int u_intensity_handle = -1;
  private int u_image_handle = -1;
  private int u_lutTexture_handle = -1;

  public GlProgramBase_3DLut() {
    super(
      new GlVertexShader(R.raw.vertex_shader_default),
      new GlFragmentShader(R.raw.fragment_shader_3d_lut)
    );
  }

  public void setUniformVTileCount(float value) {
    if (u_vTileCount_handle == -1) {
      u_vTileCount_handle = getUniform("u_vTileCount");
    }
    GLES20.glUniform1f(u_vTileCount_handle, value);
  }

  public void setUniformHTileCount(float value) {
    if (u_hTileCount_handle == -1) {
      u_hTileCount_handle = getUniform("u_hTileCount");
    }
    GLES20.glUniform1f(u_hTileCount_handle, value);
  }

  public void setUniformTexRes(float value) {
    if (u_texRes_handle == -1) {
      u_texRes_handle = getUniform("u_texRes");
    }
    GLES20.glUniform1f(u_texRes_handle, value);
  }

  public void setUniformIntensity(float value) {
    if (u_intensity_handle == -1) {
      u_intensity_handle = getUniform("u_intensity");
    }
    GLES20.glUniform1f(u_intensity_handle, value);
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // The image goes on texture unit 0.
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setUniformLutTexture(GlTexture texture) {
    if (u_lutTexture_handle == -1) {
      u_lutTexture_handle = getUniform("u_lutTexture");
    }
    // Unit 1 keeps the LUT texture from replacing the image bound on unit 0, so the shader can
    // sample both.
    texture.bindTexture(u_lutTexture_handle, GLES20.GL_TEXTURE1);
  }


  /**
   * Resetting to -1 makes every setter query its location again on its next call.
   */
  @Override
  public void onHandlesInvalid() {
    u_vTileCount_handle = -1;
    u_hTileCount_handle = -1;
    u_texRes_handle = -1;
    u_intensity_handle = -1;
    u_image_handle = -1;
    u_lutTexture_handle = -1;
  }
}
