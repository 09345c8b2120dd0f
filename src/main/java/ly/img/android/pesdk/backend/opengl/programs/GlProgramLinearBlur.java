/*
 * Blurs away from a sharp line given by a start and an end point, on top of the mip map blur
 * uniforms its base class sets.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.pesdk.backend.filter.R;

/**
 * Blurs away from a sharp line. The blur radius picks a level of the virtual mip map.
 */
public class GlProgramLinearBlur extends GlProgramMipMapBlur {
  private int u_startPosition_handle = -1;
  private int u_endPosition_handle = -1;

  public void setUniformStartPosition(float x, float y) {
    if (u_startPosition_handle == -1) {
      u_startPosition_handle = getUniform("u_startPosition");
    }
    GLES20.glUniform2f(u_startPosition_handle, x, y);
  }

  public void setUniformEndPosition(float x, float y) {
    if (u_endPosition_handle == -1) {
      u_endPosition_handle = getUniform("u_endPosition");
    }
    GLES20.glUniform2f(u_endPosition_handle, x, y);
  }

  public GlProgramLinearBlur() {
    super(R.raw.fragment_shader_linear_blur);
  }

  @Override
  public void onHandlesInvalid() {
    // The base handles are reset first, so the shared blur setters also query fresh locations;
    // then the two line end points are cleared.
    super.onHandlesInvalid();
    u_startPosition_handle = -1;
    u_endPosition_handle = -1;
  }
}
