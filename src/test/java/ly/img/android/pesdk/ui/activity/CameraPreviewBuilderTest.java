package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;

/**
 * The camera entry as the launcher takes it: the licence refuses the camera, which is not started,
 * and the refusal names the feature.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewBuilderTest {

    @Test
    public void licenceRefusesTheCameraAndSaysWhy() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        IMGLY.init(launcher);
        try {
            new CameraPreviewBuilder(launcher).setSettingsList(new PhotoEditorSettingsList()).startActivityForResult(launcher, 1);
            fail("The camera started without the licence");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("CAMERA"));
        }
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
