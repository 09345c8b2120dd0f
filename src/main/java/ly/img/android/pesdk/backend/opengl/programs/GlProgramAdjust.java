package ly.img.android.pesdk.backend.opengl.programs;

import android.graphics.ColorMatrix;

public class GlProgramAdjust extends GlProgramBase_Adjust {
  private float[] colorValues = new float[16];

  /**
   * This helper method extract the rgbv matrix from an android {@link android.graphics.ColorMatrix} and apply them
   * to the underling shader.
   *
   * @param colorMatrix The color matrix
   */
  public void setAndroidColorMatrix(ColorMatrix colorMatrix) {
    // ColorMatrix is 4x5 row-major (20 floats); column 4 of each row holds the offset. Copying
    // four floats from 0, 5, 10 and 15 drops that column, giving 16 floats.
    final float[] matrixArray = colorMatrix.getArray();

    // Android Color matrix is in rgb-v; but OpenGL matrix is in xyz-w => we need to transpose the matrix for OpenGL
    System.arraycopy(matrixArray, 0, colorValues, 0, 4);
    // Offsets are divided by 255 for the shader's 0..1 range: 255 becomes 1.0.
    System.arraycopy(matrixArray, 5, colorValues, 4, 4);
    System.arraycopy(matrixArray, 10, colorValues, 8, 4);
    System.arraycopy(matrixArray, 15, colorValues, 12, 4);
    setUniformColorMatrix(colorValues);

    // Extract the offset from ColorMatrix and apply to shader
    setUniformColorOffset(
        matrixArray[4] / 255f,
        matrixArray[9] / 255f,
        matrixArray[14] / 255f,
        matrixArray[19] / 255f
    );
  }
}
