/*
 * Grades a texture through a lookup table; these int overloads cast the tile counts and texture
 * resolution to float for the inherited float setters.
 */
package ly.img.android.pesdk.backend.opengl.programs;

/**
 * Grades a texture through a lookup table texture.
 */
public class GlProgram3DLut extends GlProgramBase_3DLut {

  public void setUniformHTileCount(int value) {
    setUniformHTileCount((float) value);
  }

  public void setUniformVTileCount(int value) {
    setUniformVTileCount((float) value);
  }

  public void setUniformTexRes(int value) {
    setUniformTexRes((float) value);
  }
}
