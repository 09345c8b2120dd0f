package ly.img.android.pesdk.backend.operator.rox.saver;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoderTest;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation;

/**
 * Accepting an unedited video: the saver copies the picked file's tracks into the MP4 (fast trim).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeVideoEncoderTest.InputSurfaceMediaCodec.class)
public class RoxSaverVideoTest {

    @Test(timeout = 30_000)
    public void anUneditedVideoIsCopiedIntoTheMp4InOneChunk() throws Exception {
        IMGLY.init(RuntimeEnvironment.getApplication());
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, Collections.<String, String>emptyMap());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{4, 5});
        ShadowMediaCodecList.addCodec(NativeVideoEncoderTest.avcEncoder());
        StateHandler stateHandler = new StateHandler(new VideoEditorSettingsList());
        stateHandler.getSettingsModel(LoadSettings.class).setSource(uri, true);
        stateHandler.getStateModel(LoadState.class).loadSourceInfo();
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
        stateHandler.getSettingsModel(SaveSettings.class).setOutputFilePath(output.getPath());
        RoxSaveOperation operation = new RoxSaveOperation();
        operation.bindStateHandler(stateHandler);

        RoxSaverVideo saver = new RoxSaverVideo(operation);
        saver.doAChunkOfWork();

        assertTrue(saver.isFinished());
        assertTrue(output.exists());
    }
}
