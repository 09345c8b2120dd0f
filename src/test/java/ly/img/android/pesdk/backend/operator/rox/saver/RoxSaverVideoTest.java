/*
 * Drives a full save of an unedited video through the editor activity, started by a caller that
 * waits for a result. The clip file is empty on disk; the extractor shadow supplies its two
 * tracks: one second of 640x360 video/avc, and audio/mp4a-latm at 44100 Hz with two channels.
 * Saving is triggered through the menu state, and the main looper is pumped until the editor
 * finishes. The result intent must then report EXPORT_DONE with the output file's URI, and the
 * file must exist.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import com.valsarix.tiktak.Start;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoderTest;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Accepting an unedited video in the editor: the saver copies the picked file's tracks into the
 * MP4 (fast trim: Robolectric's extractor marks no sample a key frame, so no sample is copied).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeVideoEncoderTest.InputSurfaceMediaCodec.class)
public class RoxSaverVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void acceptExportsTheVideoAndTheCallerGetsExportDoneWithTheMp4() throws Exception {
        Uri clip = Uri.fromFile(folder.newFile("clip.mp4"));
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip, Collections.<String, String>emptyMap());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{4, 5});
        // Registers the AVC encoder from the encoder test in the shadow codec list, so an encoder
        // for video/avc can be found.
        ShadowMediaCodecList.addCodec(NativeVideoEncoderTest.avcEncoder());
        File output = new File(folder.getRoot(), "result.mp4");
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        VideoEditorSettingsList settingsList = new VideoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(clip, true);
        settingsList.getSettingsModel(SaveSettings.class).setOutputFilePath(output.getPath());
        // The caller's shadow only records this start; the editor activity is built from that
        // recorded intent just below.
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // Runs the main-thread work queued while the editor was set up, before save is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        editor.getStateHandler().getStateModel(UiStateMenu.class).notifySaveClicked();
        // Polls for at most 200 × 50 ms = 10 s, idling the main looper each round so that
        // main-thread callbacks from the export can run. It stops early once the editor is
        // finishing.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The loaded source must have been taken as a video.
        assertEquals(LoadState.SourceType.VIDEO, editor.getStateHandler().getStateModel(LoadState.class).getSourceType());
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.getResultStatus());
        assertEquals(Uri.fromFile(output), result.getResultUri());
        assertTrue(output.exists());
    }
}
