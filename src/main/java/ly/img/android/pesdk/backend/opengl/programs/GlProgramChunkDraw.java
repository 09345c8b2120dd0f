package ly.img.android.pesdk.backend.opengl.programs;

/**
 * Draws a painted brush chunk with one alpha.
 */
public class GlProgramChunkDraw extends GlProgramBase_ChunkDraw {
}
