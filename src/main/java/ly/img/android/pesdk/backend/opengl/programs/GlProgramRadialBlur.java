/*
 * Blurs around a sharp circle placed by a start position, with its size and soft edge width set as
 * separate uniforms; the shared mip map blur uniforms come from the base class.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.pesdk.backend.filter.R;

/**
 * Blurs around a sharp circle. The blur radius picks a level of the virtual mip map.
 */
public class GlProgramRadialBlur extends GlProgramMipMapBlur {
  /**
   * Looked up lazily: -1 until the setter first queries the location.
   */
  private int u_size_handle = -1;
  private int u_gradientSize_handle = -1;
  private int u_startPosition_handle = -1;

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

  public GlProgramRadialBlur() {
    super(R.raw.fragment_shader_radial_blur);
  }

  @Override
  public void onHandlesInvalid() {
    // Clears the base class handles as well as the three circle handles, so all of them are looked
    // up again.
    super.onHandlesInvalid();
    u_size_handle = -1;
    u_gradientSize_handle = -1;
    u_startPosition_handle = -1;
  }
}
