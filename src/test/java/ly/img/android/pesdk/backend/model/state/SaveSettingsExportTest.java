/*
 * Runs the editor end to end under Robolectric. A caller activity starts it on a generated photo,
 * the test presses save, and then it checks the result code, the result intent and the image
 * written to the output path. The export helper drives that whole path, and the JPEG test adds
 * EXIF checks. The accept and bounds helpers are public and static so other tests can reuse them.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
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
 * back, as a PNG or a JPEG (its writer on the stand-in for the native JPEG library, README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSettingsExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the editor from the start on the photo, accepts, and gives back what the caller gets. */
    private EditorSDKResult export(File photo, int format, File output) throws Exception {
        // A real caller activity is needed because the editor is started for a result from it.
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo), true);
        // The format and output path decide what the export writes and where; the result URI must
        // equal this path.
        settingsList.getSettingsModel(SaveSettings.class).setExportFormat(format).setOutputFilePath(output.getPath());
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        // The editor is built from the intent the caller actually started, so it receives the
        // settings list as the builder packed it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // Idling the main looper lets the editor run its posted start-up work before save is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();

        accept(editor);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.getResultStatus());
        assertEquals(Uri.fromFile(output), result.getResultUri());
        // The result also carries a settings list that still names the original load source.
        assertEquals(Uri.fromFile(photo), result.getSettingsList().getSettingsModel(LoadSettings.class).getSource());
        return result;
    }

    /** Accepts in the editor and waits, up to ten seconds, for the export to end it. */
    public static void accept(EditorActivity editor) throws InterruptedException {
        // Saving is triggered through the UI menu state rather than through a view click.
        editor.getStateHandler().getStateModel(UiStateMenu.class).notifySaveClicked();
        // The export runs off the main thread, so the loop polls: up to 200 rounds of a 50 ms
        // sleep plus a main-looper idle, about ten seconds, stopping as soon as the editor is
        // finishing.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            // Main-thread work posted by the export only runs when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File photo(String name, int width, int height) throws Exception {
        File photo = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The source is always a JPEG, whatever output format the test asks for.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The size and type of the image in the file, read without decoding its pixels. */
    public static BitmapFactory.Options bounds(File file) throws Exception {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is read, which fills in the width, height and MIME type without
        // producing a bitmap.
        size.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        return size;
    }

    @Test
    public void acceptWritesAPngOfThePhotosSizeAndTheCallerGetsExportDone() throws Exception {
        File photo = photo("photo.jpg", 64, 48);
        File output = new File(folder.getRoot(), "result.png");
        export(photo, SaveSettings.FORMAT.PNG, output);

        BitmapFactory.Options size = bounds(output);
        assertEquals("image/png", size.outMimeType);
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);
        // The source photo is left in place after the export.
        assertTrue(photo.exists());
    }

    @Test
    public void aJpegExportIsWrittenInChunksOfThePhotosSizeAndKeepsItsExif() throws Exception {
        File photo = photo("photo.jpg", 200, 100);
        ExifInterface sourceExif = new ExifInterface(photo.getPath());
        sourceExif.setAttribute(ExifInterface.TAG_MAKE, "TikTak");
        // EXIF orientation 6 means the photo must be turned by 90 degrees to stand upright, so the
        // 200x100 pixels export as 100x200.
        sourceExif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        sourceExif.saveAttributes();
        File output = new File(folder.getRoot(), "result.jpg");
        export(photo, SaveSettings.FORMAT.JPEG, output);

        BitmapFactory.Options size = bounds(output);
        assertEquals("image/jpeg", size.outMimeType);
        // Turned by its orientation: the photo stands upright, 100 wide.
        assertEquals(100, size.outWidth);
        assertEquals(200, size.outHeight);
        ExifInterface exif = new ExifInterface(output.getPath());
        assertEquals("TikTak", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The pixels are upright, so the orientation is reset.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
    }
}
