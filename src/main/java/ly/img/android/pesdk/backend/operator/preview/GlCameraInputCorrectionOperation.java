/*
 * Renders the camera frame into a stage-sized frame buffer, correcting its rotation and mirroring
 * and fitting it centered inside the stage so its aspect is kept. It also renders the same
 * corrected frame into a small square texture and hands that texture to RoxLoadOperation as a
 * preview. glSetup creates both frame buffers from stageWidth and stageHeight, so the size must be
 * set before the first render. doOperation recomputes the coordinates only when the preview
 * aspect, angle correction or flip differs from the cached values, then draws both targets on
 * every call.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import ly.img.android.IMGLY;
import ly.img.android.acs.Camera;
import ly.img.android.acs.opengl.textures.GlCameraTexture;
import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

/**
 * Takes the camera input and corrects its rotation and flip
 */
public class GlCameraInputCorrectionOperation extends GlOperation
{

    /**
     * Texture corners in strip order (0,0), (0,1), (1,0), (1,1). They are copied back into
     * textureCoords before each recalculation, so the matrix never stacks on earlier transforms.
     */
    private static final float[] DEFAULT_TEXTURE_COORDINATES = {
      0, 0, 0, 1,
      1, 0, 1, 1,
    };
    /**
     * Coordinates of the shape
     */
    private float[] shapeCoords = {
      -1, 1,
      -1, -1,
      1, 1,
      1, -1,
    };
    /**
     * Coordinates of the texture
     */
    private float[] textureCoords = {
      0, 0, 0, 1,
      1, 0, 1, 1,
    };
    private GlShape cameraShape;
    private GlProgramShapeDraw shapeDrawProgram;
    private Camera camera;
    private Matrix correctionMatrix = new Matrix();
    /**
     * The -1 starting values match no real aspect, so the first frame with a known preview size
     * always triggers a recalculation.
     */
    private int oldRotation = -1;
    private float oldAspect = -1;
    private boolean oldFlip = false;
    private GlShape previewShape;
    private GlFrameBufferTexture frameBufferTexture;
    private GlFrameBufferTexture previewTexture;


    public GlCameraInputCorrectionOperation()
    {

    }

    @Override
    protected void glSetup()
    {
        camera = Camera.getInstance();
        cameraShape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, false);
        shapeDrawProgram = new GlProgramShapeDraw();

        previewShape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, false);

        frameBufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        frameBufferTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

        // The preview is 72 density-independent pixels square, for example 144x144 pixels at
        // density 2.0.
        float density = IMGLY.getAppResource().getDisplayMetrics().density;
        previewTexture = new GlFrameBufferTexture(
          Math.round(72 * density),
          Math.round(72 * density));
        previewTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

    }

    @Override
    public void bindStateHandler(StateHandler stateHandler)
    {

    }


    @Override
    public GlTexture doOperation(GlTexture texture)
    {
        frameBufferTexture.startRecord();

        if (texture instanceof GlCameraTexture)
        {
            shapeDrawProgram.setUseDynamicInput(true);
        }

        Camera.Size size = camera.getPreviewSize();

        int rotation = camera.getCameraAngleCorrection();
        // Aspect stays -1 while the camera reports no preview size. In that case the block below
        // is skipped and both shapes keep their last vertex data.
        float aspect = -1;
        if (size != null)
        {
            aspect = ((float) size.width) / size.height;
        }
        boolean flip = camera.isPreviewFlipped();

        if ((oldAspect != aspect || oldRotation != rotation || oldFlip != flip) && size != null)
        {
            oldFlip = flip;
            oldAspect = aspect;
            oldRotation = rotation;

            System.arraycopy(DEFAULT_TEXTURE_COORDINATES, 0, textureCoords, 0, DEFAULT_TEXTURE_COORDINATES.length);
            correctionMatrix.reset();
            // Both the rotation and the scaling pivot on the texture center. With rotation 0 and
            // no flip, the y scale of -1 maps (0,0) to (0,1) and (0,1) to (0,0), turning the image
            // upside down. A flip also mirrors x, for example (0,0) becomes (1,1).
            correctionMatrix.postRotate(rotation, 0.5f, 0.5f);
            correctionMatrix.postScale(flip ? -1 : 1, -1, 0.5f, 0.5f);

            correctionMatrix.mapPoints(textureCoords);

            // Height and width are passed swapped, so a 1920x1080 preview is fitted as a 1080x1920
            // area centered inside the stage.
            RelativeRectFast rect1 = RelativeRectFast.getRelativeRectCenterInside(
              size.height, // <-- This is not a mistake!
              size.width,
              stageWidth,
              stageHeight);

            // The pooled Rect spans the -1..1 device range. It is needed only to obtain the
            // MultiRect and goes back to the recycler right afterwards.
            Rect drawRect = RectRecycler.obtain(-1, -1, 1, 1);
            // The fitted MultiRect is expressed in -1..1 coordinates. Its corners are written
            // below in the same strip order as the initial shapeCoords, where bottom is the larger
            // y because the Rect is (-1,-1,1,1).
            MultiRect multiRect = rect1.obtainMultiRect(drawRect);
            RectRecycler.recycle(drawRect);
            // Update shape

            shapeCoords[0] = multiRect.getLeft();
            shapeCoords[1] = multiRect.getBottom();
            shapeCoords[2] = multiRect.getLeft();
            shapeCoords[3] = multiRect.getTop();
            shapeCoords[4] = multiRect.getRight();
            shapeCoords[5] = multiRect.getBottom();
            shapeCoords[6] = multiRect.getRight();
            shapeCoords[7] = multiRect.getTop();

            // All four edges are read before the MultiRect is returned to its pool.
            multiRect.recycle();

            // The camera shape gets the fitted corners. The preview shape gets
            // GlShape.FILL_STAGE_VERTICES_CORDS with the same corrected texture coordinates, so
            // both targets show the frame in the same orientation.
            cameraShape.updateVerticesData(shapeCoords, textureCoords);
            previewShape.updateVerticesData(GlShape.FILL_STAGE_VERTICES_CORDS, textureCoords);

        }

        cameraShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        cameraShape.disable();
        frameBufferTexture.stopRecord();


        // A second pass draws the same input into the thumbnail buffer, which is handed to
        // RoxLoadOperation on every frame once recording is done.
        previewTexture.startRecord();
        previewShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        previewShape.disable();
        previewTexture.stopRecord();

        RoxLoadOperation.Companion.setPreviewTexture(previewTexture);

        // The full-size corrected frame, not the thumbnail, continues down the operation chain.
        return frameBufferTexture;
    }

}
