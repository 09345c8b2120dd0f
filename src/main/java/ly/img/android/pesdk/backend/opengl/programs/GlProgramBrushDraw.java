package ly.img.android.pesdk.backend.opengl.programs;

/**
 * Draws brush steps as point sprites of the brush tip.
 */
public class GlProgramBrushDraw extends GlProgramBase_BrushDraw {
}
