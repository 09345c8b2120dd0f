package ly.img.android.acs;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;

import ly.img.android.IMGLY;

/**
 * The device camera (the first one, android.hardware.Camera) shared by the camera screen: it is
 * opened while the screen shows, hands its preview to a SurfaceTexture and tells how the frames
 * must be turned (angle, mirror) to stand upright on the display.
 */
public class Camera {

    private static Camera instance;

    private android.hardware.Camera camera;
    private final android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

    public static synchronized Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /**
     * Opens the camera if it is not open.
     */
    public synchronized void open() {
        if (camera == null) {
            android.hardware.Camera.getCameraInfo(0, info);
            camera = android.hardware.Camera.open(0);
        }
    }

    /**
     * Stops the preview and gives the camera back to the system.
     */
    public synchronized void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The size of the preview frames, null while the camera is closed.
     */
    public synchronized Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        return size != null ? new Size(size.width, size.height) : null;
    }

    /**
     * Sends the preview frames into the surface texture and starts the preview.
     */
    public synchronized void setSurface(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e("Camera", "The preview can not be shown", e);
            return;
        }
        camera.startPreview();
    }

    /**
     * The clockwise angle in degrees by which the frames must be turned to stand upright on the
     * display as it is turned now.
     */
    public int getCameraAngleCorrection() {
        WindowManager windowManager = (WindowManager) IMGLY.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int displayAngle = windowManager.getDefaultDisplay().getRotation() * 90;
        return isPreviewFlipped()
                ? (info.orientation + displayAngle) % 360
                : (info.orientation - displayAngle + 360) % 360;
    }

    /**
     * True for a front camera, whose preview is shown mirrored.
     */
    public boolean isPreviewFlipped() {
        return info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
