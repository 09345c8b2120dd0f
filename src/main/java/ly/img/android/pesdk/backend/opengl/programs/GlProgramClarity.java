package ly.img.android.pesdk.backend.opengl.programs;

import android.graphics.ColorMatrix;

/**
 * Raises local contrast, then applies a color matrix.
 */
public class GlProgramClarity extends GlProgramBase_Clarity {

  private final float[] colorValues = new float[16];

  /**
   * Takes the 4x5 android color matrix: its 4x4 part goes to u_colorMatrix (transposed for GL) and
   * its offset column, divided by 255, to u_colorOffset.
   */
  public void setAndroidColorMatrix(ColorMatrix colorMatrix) {
    final float[] matrixArray = colorMatrix.getArray();
    System.arraycopy(matrixArray, 0, colorValues, 0, 4);
    System.arraycopy(matrixArray, 5, colorValues, 4, 4);
    System.arraycopy(matrixArray, 10, colorValues, 8, 4);
    System.arraycopy(matrixArray, 15, colorValues, 12, 4);
    setUniformColorMatrix(colorValues);
    setUniformColorOffset(
        matrixArray[4] / 255f,
        matrixArray[9] / 255f,
        matrixArray[14] / 255f,
        matrixArray[19] / 255f
    );
  }
}
