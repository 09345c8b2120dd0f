package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.valsarix.tiktak.Start;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Accepting the editor exports the photo through the preview's GL thread and hands the result
 * back. The caller asks for PNG: the JPEG writer is native code that does not run here (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSettingsExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void acceptWritesAPngOfThePhotosSizeAndTheCallerGetsExportDone() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File output = new File(folder.getRoot(), "result.png");
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo), true);
        settingsList.getSettingsModel(SaveSettings.class).setExportFormat(SaveSettings.FORMAT.PNG).setOutputFilePath(output.getPath());
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        editor.getStateHandler().getStateModel(UiStateMenu.class).notifySaveClicked();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.getResultStatus());
        assertEquals(Uri.fromFile(output), result.getResultUri());
        assertEquals(Uri.fromFile(photo), result.getSettingsList().getSettingsModel(LoadSettings.class).getSource());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(output)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals("image/png", size.outMimeType);
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);
        assertTrue(photo.exists());
    }
}
