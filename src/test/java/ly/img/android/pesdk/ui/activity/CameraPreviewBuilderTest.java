/*
 * Checks two refusal paths from the launcher: tapping its camera entry while the licence refuses
 * the camera, and a permission request that comes back with no answers. Both tests run the real
 * launcher activity. They observe it only through Robolectric's toast and started-activity records
 * and through the permission response callbacks.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valsarix.tiktak.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * The launcher's camera entry: the licence refuses the camera, which is not started, and the user
 * is told which feature is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewBuilderTest {

    @Test
    public void licenceRefusesTheCameraAndTheLauncherSaysWhy() {
        Start launcher = Robolectric.buildActivity(Start.class).setup().get();
        // The entry buttons are direct children of the first view inside the content frame.
        ViewGroup screens = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screens.getChildCount(); i++) {
            View entry = screens.getChildAt(i);
            // Clicks every button whose label is exactly Camera.
            if (entry instanceof Button && "Camera".contentEquals(((Button) entry).getText())) {
                entry.performClick();
            }
        }
        // Uses the toast text as the failure message, so a failure shows what the user was told.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("CAMERA"));
        // Nothing was started, so the camera screen stayed closed.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsDenied() {
        Start host = Robolectric.buildActivity(Start.class).setup().get();
        StringBuilder answer = new StringBuilder();
        PermissionRequest.getPermission(host, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS, new PermissionRequest.Response() {
            @Override
            public void permissionGranted() {
                answer.append("granted");
            }

            @Override
            public void permissionDenied() {
                answer.append("denied");
            }
        });
        // Answers with the request code the host last asked with, but with empty permission and
        // result arrays, as when a request is interrupted.
        PermissionRequest.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // The answer is exactly "denied": the response was called once, and not as granted.
        assertEquals("denied", answer.toString());
    }
}
