package ly.img.android.pesdk.backend.operator.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import ly.img.android.IMGLY;
import ly.img.android.acs.Camera;
import ly.img.android.acs.opengl.textures.GlCameraTexture;
import ly.img.android.opengl.RecordingGLES20;
import ly.img.android.opengl.textures.GlTexture;

/**
 * The camera frame is turned upright, mirrored for a front camera, and fitted into the stage with
 * its sides swapped. The camera is Robolectric's shadow, whose preview is 640x480.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GlCameraInputCorrectionOperationTest {

    private GlCameraTexture texture;
    private GlCameraInputCorrectionOperation operation;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Camera.getInstance().release();
    }

    private void openCamera(int facing, int orientation) {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
        Camera.getInstance().open();
        texture = new GlCameraTexture();
        texture.bindCamera(Camera.getInstance(), t -> { });
        operation = new GlCameraInputCorrectionOperation();
        operation.setSize(1000, 1000);
    }

    private float[] field(String name) throws Exception {
        Field field = GlCameraInputCorrectionOperation.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((float[]) field.get(operation)).clone();
    }

    private static void setDisplayRotation(int rotation) {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(rotation);
    }

    @Test
    public void backCameraFrameIsTurnedUprightAndFittedWithSwappedSides() throws Exception {
        openCamera(CameraInfo.CAMERA_FACING_BACK, 90);
        GlTexture result = operation.render(texture);

        // 480 wide, 640 high in a 1000x1000 stage: 0.75 of the width, the full height.
        assertArrayEquals(new float[]{-0.75f, 1, -0.75f, -1, 0.75f, 1, 0.75f, -1}, field("shapeCoords"), 1e-5f);
        // Turned by 90 degrees, then flipped vertically: (x, y) -> (1 - y, 1 - x).
        assertArrayEquals(new float[]{1, 1, 0, 1, 1, 0, 0, 0}, field("textureCoords"), 1e-5f);
        assertEquals(1000, result.getTextureWidth());
        assertEquals(1000, result.getTextureHeight());
    }

    @Test
    public void frontCameraFrameIsMirrored() throws Exception {
        openCamera(CameraInfo.CAMERA_FACING_FRONT, 270);
        operation.render(texture);

        // Turned by 270 degrees, then flipped both ways: (x, y) -> (1 - y, x).
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 1, 0, 1}, field("textureCoords"), 1e-5f);
    }

    @Test
    public void geometryFollowsTheDisplayTurnAndIsKeptWhileTheCameraIsClosed() throws Exception {
        openCamera(CameraInfo.CAMERA_FACING_BACK, 90);
        operation.render(texture);

        // The display turned as far as the sensor: the frame needs no turn, only the flip.
        setDisplayRotation(Surface.ROTATION_90);
        operation.render(texture);
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 1, 1, 0}, field("textureCoords"), 1e-5f);
        // Not turned, 640x480 sides swapped still: 480 wide, 640 high.
        assertArrayEquals(new float[]{-0.75f, 1, -0.75f, -1, 0.75f, 1, 0.75f, -1}, field("shapeCoords"), 1e-5f);

        // The camera closes (the screen pauses): the last geometry stays, the frame still draws.
        Camera.getInstance().release();
        setDisplayRotation(Surface.ROTATION_0);
        GlTexture result = operation.render(texture);
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 1, 1, 0}, field("textureCoords"), 1e-5f);
        assertSame(result, operation.render(texture));
    }
}
