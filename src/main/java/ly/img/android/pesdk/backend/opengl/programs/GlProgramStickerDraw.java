/*
 * Draws a sticker or text texture through the layer vertex shader and the sticker fragment shader,
 * with a color matrix and offset and a hatched look for parts outside a range rect. Uniform
 * locations are looked up on each setter's first call and kept; onHandlesInvalid clears them.
 * setAndroidColorMatrix turns an android ColorMatrix into the matrix and offset uniforms.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import android.graphics.ColorMatrix;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a sticker (or text) texture with its color matrix; parts outside the visible range are hatched.
 */
public class GlProgramStickerDraw extends GlProgram {
  /**
   * -1 means not looked up yet; the float and array overloads of a setter share one handle.
   */
  private int u_image_handle = -1;
  private int u_colorMatrix_handle = -1;
  private int u_colorOffset_handle = -1;
  private int u_outsideLineColor_handle = -1;
  private int u_outsideLineAspect_handle = -1;
  private int u_outsideRangeRect_handle = -1;

  public GlProgramStickerDraw() {
    super(
      new GlVertexShader(R.raw.vertex_shader_layer),
      new GlFragmentShader(R.raw.fragment_shader_sticker)
    );
  }

  public void setUniformImage(GlTexture texture) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  public void setUniformColorMatrix(float[] values) {
    if (u_colorMatrix_handle == -1) {
      u_colorMatrix_handle = getUniform("u_colorMatrix");
    }
    // One matrix, not transposed by GL, so the 16 values are read column by column.
    GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, values, 0);
  }

  public void setUniformColorOffset(float x, float y, float z, float w) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4f(u_colorOffset_handle, x, y, z, w);
  }

  /**
   * The array overloads read four floats starting at index 0, so the array needs at least four.
   */
  public void setUniformColorOffset(float[] values) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4fv(u_colorOffset_handle, 1, values, 0);
  }

  public void setUniformOutsideLineColor(float x, float y, float z, float w) {
    if (u_outsideLineColor_handle == -1) {
      u_outsideLineColor_handle = getUniform("u_outsideLineColor");
    }
    GLES20.glUniform4f(u_outsideLineColor_handle, x, y, z, w);
  }

  public void setUniformOutsideLineColor(float[] values) {
    if (u_outsideLineColor_handle == -1) {
      u_outsideLineColor_handle = getUniform("u_outsideLineColor");
    }
    GLES20.glUniform4fv(u_outsideLineColor_handle, 1, values, 0);
  }

  public void setUniformOutsideLineAspect(float value) {
    if (u_outsideLineAspect_handle == -1) {
      u_outsideLineAspect_handle = getUniform("u_outsideLineAspect");
    }
    GLES20.glUniform1f(u_outsideLineAspect_handle, value);
  }

  public void setUniformOutsideRangeRect(float x, float y, float z, float w) {
    if (u_outsideRangeRect_handle == -1) {
      u_outsideRangeRect_handle = getUniform("u_outsideRangeRect");
    }
    GLES20.glUniform4f(u_outsideRangeRect_handle, x, y, z, w);
  }

  public void setUniformOutsideRangeRect(float[] values) {
    if (u_outsideRangeRect_handle == -1) {
      u_outsideRangeRect_handle = getUniform("u_outsideRangeRect");
    }
    GLES20.glUniform4fv(u_outsideRangeRect_handle, 1, values, 0);
  }

  /**
   * Kept between calls so converting a color matrix needs no new array each time.
   */
  private final float[] colorValues = new float[16];

  /**
   * Takes the 4x5 android color matrix: its 4x4 part goes to u_colorMatrix (transposed for GL) and
   * its offset column, divided by 255, to u_colorOffset.
   */
  public void setAndroidColorMatrix(ColorMatrix colorMatrix) {
    // getArray holds the matrix row by row, five floats per row; row i's four factors start at 5*i
    // and its offset is at 5*i+4. Copying row i into slots 4*i to 4*i+3 makes it column i of the
    // column-major GL matrix.
    final float[] matrixArray = colorMatrix.getArray();
    System.arraycopy(matrixArray, 0, colorValues, 0, 4);
    System.arraycopy(matrixArray, 5, colorValues, 4, 4);
    System.arraycopy(matrixArray, 10, colorValues, 8, 4);
    System.arraycopy(matrixArray, 15, colorValues, 12, 4);
    setUniformColorMatrix(colorValues);
    // For example, an offset of 51 in the red row (index 4) becomes 0.2.
    setUniformColorOffset(
        matrixArray[4] / 255f,
        matrixArray[9] / 255f,
        matrixArray[14] / 255f,
        matrixArray[19] / 255f
    );
  }

  /**
   * Resets all six handles so each setter queries its location again on next use.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_colorMatrix_handle = -1;
    u_colorOffset_handle = -1;
    u_outsideLineColor_handle = -1;
    u_outsideLineAspect_handle = -1;
    u_outsideRangeRect_handle = -1;
  }
}
