package ly.img.android.pesdk.ui.activity;

import android.os.Bundle;

import ly.img.android.acs.Camera;
import ly.img.android.pesdk.backend.views.CameraPreviewView;
import ly.img.android.pesdk.ui.all.R;

/**
 * The camera screen that {@link CameraPreviewBuilder} starts: the camera is open while the screen
 * shows, and its preview is drawn live through the filter of the settings list it was given.
 */
public class CameraPreviewActivity extends ImgLyActivity {

    private CameraPreviewView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readStateHandler();
        setContentView(R.layout.imgly_activity_camera_preview);
        preview = findView(R.id.cameraPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera.getInstance().open();
        preview.onCameraOpened();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Camera.getInstance().release();
    }
}
