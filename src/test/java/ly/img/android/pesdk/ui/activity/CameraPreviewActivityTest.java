/*
 * Starts the camera screen directly from its builder's intent and then calls its preview view's GL
 * setup and draw methods by hand, with Robolectric's camera shadow and a recording GLES20 shadow
 * in place of the device. setUp registers one back camera and clears the static preview texture
 * that the load step keeps. tearDown releases the app's camera singleton, so each test opens the
 * device camera afresh.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import ly.img.android.IMGLY;
import ly.img.android.acs.opengl.textures.GlCameraTexture;
import ly.img.android.opengl.RecordingGLES20;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.views.CameraPreviewView;
import ly.img.android.pesdk.ui.all.R;

/**
 * Behind the licence check: the camera screen is started directly, as the builder would once the
 * check passed. The camera is Robolectric's shadow (its default preview is 640x480).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class CameraPreviewActivityTest {

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        // Registers one back-facing camera at id 0, mounted at 90 degrees, before any activity
        // asks for cameras.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The load step's preview texture is static and survives between tests. Clearing it lets
        // the first test show that its own frame set it.
        RoxLoadOperation.Companion.setPreviewTexture(null);
    }

    @After
    public void tearDown() {
        // Releases the singleton's camera so the next test does not inherit an open device camera.
        ly.img.android.acs.Camera.getInstance().release();
    }

    @Test
    public void opensTheCameraBindsItsPreviewSizeAndDrawsEachFrameThroughThePreviewOperations() {
        Intent intent = new CameraPreviewBuilder(new Intent()).setSettingsList(new PhotoEditorSettingsList()).getIntent();
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        CameraPreviewView preview = activity.findViewById(R.id.cameraPreview);

        // GL setup must succeed before a frame is drawn.
        assertTrue(preview.glSetup());
        preview.onDrawGl();
        GlCameraTexture texture = preview.getCameraTexture();
        assertEquals(640, texture.getTextureWidth());
        assertEquals(480, texture.getTextureHeight());
        // The texture counts its updates: one after the first frame and two after the second, so
        // each frame takes a new camera image.
        assertEquals(1, texture.getChangeCount());
        // The input correction ran: it handed its small preview on to the editor's load step.
        assertNotNull(RoxLoadOperation.Companion.getPreviewTexture());

        preview.onDrawGl();
        assertEquals(2, texture.getChangeCount());
    }

    /** The device camera the app's camera hands on to; null while it is closed. */
    private static Camera deviceCamera() throws Exception {
        // The device camera is a private field of the app's camera singleton, so it is read by
        // reflection.
        Field field = ly.img.android.acs.Camera.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(ly.img.android.acs.Camera.getInstance());
    }

    @Test
    public void pauseGivesTheCameraBackAndTheNextFrameAfterResumeShowsItsPreviewAgain() throws Exception {
        Intent intent = new CameraPreviewBuilder(new Intent()).setSettingsList(new PhotoEditorSettingsList()).getIntent();
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup();
        CameraPreviewView preview = controller.get().findViewById(R.id.cameraPreview);
        preview.glSetup();
        preview.onDrawGl();
        Camera first = deviceCamera();
        // The first frame started the device camera's preview.
        assertTrue(shadowOf(first).isPreviewing());

        controller.pause();
        // Pausing released the device camera and cleared the field.
        assertTrue(shadowOf(first).isReleased());
        assertNull(deviceCamera());

        controller.resume();
        // After resume a device camera is held again but is not yet previewing; the next frame
        // starts its preview.
        assertFalse(shadowOf(deviceCamera()).isPreviewing());
        preview.onDrawGl();
        assertTrue(shadowOf(deviceCamera()).isPreviewing());
    }
}
