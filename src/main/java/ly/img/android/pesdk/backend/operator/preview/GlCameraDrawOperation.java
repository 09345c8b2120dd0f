/*
 * Draws an input texture over the full viewport as a four-vertex triangle strip with a shape
 * program, which is set up for external or regular textures on each call. glSetup builds the shape
 * and the program before doOperation uses them. When isLastCall is true, the draw is recorded into
 * the supplied frame buffer and that buffer is returned; otherwise null is returned.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class GlCameraDrawOperation extends GlScreenOperation
{

    /**
     * Vertex positions of the shape, filled before each draw
     */
    private float[] shape = new float[8];

    // Interleaved vertex position (x, y) and texture coordinate (u, v) pairs
    private float[] coordinates = {
      -1, 1, 0, 0,
      -1, -1, 0, 1,
      1, 1, 1, 0,
      1, -1, 1, 1,
    };
    private Matrix matrix;


    private GlShape cameraShape;
    private GlProgramShapeDraw shapeDrawProgram;

    public GlCameraDrawOperation()
    {
    }

    @Override
    protected void glSetup()
    {
        cameraShape = new GlShape(coordinates, false);
        shapeDrawProgram = new GlProgramShapeDraw();


    }

    @Override
    public void bindStateHandler(StateHandler stateHandler)
    {
    }

    @Override
    public GlTexture doOperation(GlTexture texture, boolean isLastCall, GlFrameBufferTexture
      frameBufferTexture)
    {
        if (isLastCall)
        {
            frameBufferTexture.startRecord();
        }
        // The program is set up on every call because the input may switch between an external
        // texture and a regular one.
        shapeDrawProgram.setProgramConfig(texture.isExternalTexture());

        // Writes the full-viewport corners (-1,1), (-1,-1), (1,1), (1,-1) into the position slots
        // 0-1, 4-5, 8-9 and 12-13 of the interleaved array. The texture coordinates in the other
        // slots are left as they are.
        float[] shape = this.shape;
        shape[0] = -1;
        shape[1] = 1;
        shape[2] = -1;
        shape[3] = -1;
        shape[4] = 1;
        shape[5] = 1;
        shape[6] = 1;
        shape[7] = -1;
        coordinates[0] = shape[0];
        coordinates[1] = shape[1];
        coordinates[4] = shape[2];
        coordinates[5] = shape[3];
        coordinates[8] = shape[4];
        coordinates[9] = shape[5];
        coordinates[12] = shape[6];
        coordinates[13] = shape[7];


        // The edited array is passed to the shape before the shape is enabled for drawing.
        cameraShape.updateVerticesData(coordinates);
        cameraShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        cameraShape.disable();

        if (isLastCall)
        {
            frameBufferTexture.stopRecord();
            return frameBufferTexture;
        }
        return null;
    }
}
