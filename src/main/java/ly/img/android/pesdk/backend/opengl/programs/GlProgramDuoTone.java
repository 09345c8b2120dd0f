package ly.img.android.pesdk.backend.opengl.programs;

import android.graphics.Color;

/**
 * Tones a texture between a dark and a light color.
 */
public class GlProgramDuoTone extends GlProgramBase_DuoTone {

  /**
   * @param color an ARGB int.
   */
  public void setUniformLight(int color) {
    setUniformLight(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
  }

  /**
   * @param color an ARGB int.
   */
  public void setUniformDark(int color) {
    setUniformDark(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
  }
}
