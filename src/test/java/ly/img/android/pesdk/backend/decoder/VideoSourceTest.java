/*
 * Describes a video that exists only in Robolectric's extractor and metadata shadows, both keyed
 * by one URI, and loads it either through a StateHandler built from a video or photo settings
 * list, or by opening VideoSource directly. The tests check that a video is detected with its size
 * and duration, that metadata fills in what the track format lacks, that a file without a video
 * track counts as broken, that the photo product sees the type but gets no video source, and that
 * copying samples ends with an end-of-stream flag.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.Collections;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;

/**
 * A picked video as the device would describe it: Robolectric's extractor and metadata shadows
 * hold its tracks and metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {

    /**
     * No such file exists; every track and metadata value comes from the shadows registered under
     * this URI.
     */
    private final Uri uri = Uri.parse("file:///sdcard/clip.mp4");
    private StateHandler stateHandler;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
    }

    private void addTrack(MediaFormat format, byte[] samples) {
        // Tracks are registered under this URI with an empty header map.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri,
                Collections.<String, String>emptyMap()), format, samples);
    }

    private void addMetadata(int key, String value) {
        // Metadata is registered under the same URI, without headers.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), key, value);
    }

    private static MediaFormat audio() {
        return MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
    }

    private LoadState load() {
        return load(new VideoEditorSettingsList());
    }

    private LoadState load(SettingsList settingsList) {
        // A fresh handler for each load, kept so a test can read further state models such as
        // VideoState afterwards.
        stateHandler = new StateHandler(settingsList);
        stateHandler.getSettingsModel(LoadSettings.class).setSource(uri, true);
        LoadState loadState = stateHandler.getStateModel(LoadState.class);
        // Runs here on the test thread, so the results can be read as soon as it returns.
        loadState.loadSourceInfo();
        return loadState;
    }

    @Test
    public void aVideoLoadsForTheVideoProductWithItsSizeAndDuration() {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        video.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        // Audio is added first and video second, so the video track's index is 1: the index counts
        // every track, not just video ones.
        addTrack(audio(), new byte[4]);
        addTrack(video, new byte[16]);

        LoadState loadState = load();

        assertEquals(LoadState.SourceType.VIDEO, loadState.getSourceType());
        assertEquals(1, loadState.getVideoSource().getVideoTrackIndex());
        assertEquals(1920, loadState.getSourceSize().width);
        assertEquals(1080, loadState.getSourceSize().height);
        // KEY_DURATION is in microseconds: 5_000_000 is five seconds, passed through unchanged.
        assertEquals(5_000_000L, stateHandler.getStateModel(VideoState.class).getDurationInMicroseconds());
    }

    @Test
    public void whatTheTrackFormatLacksIsReadFromTheMetadata() {
        addTrack(MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);
        // The metadata duration is in milliseconds: 2500 ms becomes 2_500_000 µs.
        addMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        addMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

        VideoSource source = VideoSource.create(uri);

        assertEquals(2_500_000L, source.getDurationInMicroseconds());
        assertEquals(90, source.getRotation());
        // With a rotation of 90 the size comes back with sides swapped: 1920 x 1080 is reported as
        // 1080 x 1920.
        assertEquals(1080, source.getSize().width);
        assertEquals(1920, source.getSize().height);
    }

    @Test
    public void aFileWithoutVideoTrackIsBrokenForTheVideoProduct() {
        addTrack(audio(), new byte[4]);

        LoadState loadState = load();

        // With only audio the container is unsupported, the source type is BROKEN, and no image
        // source is set up instead.
        assertFalse(VideoSource.create(uri).isSupportedVideoContainer());
        assertEquals(LoadState.SourceType.BROKEN, loadState.getSourceType());
        assertNull(loadState.getImageSource());
    }

    @Test
    public void theVideoSourceIsHiddenFromThePhotoProduct() {
        addTrack(MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);

        LoadState loadState = load(new PhotoEditorSettingsList());

        // The type is still detected as video, but the photo settings list gets no video source
        // and a source width of 0.
        assertEquals(LoadState.SourceType.VIDEO, loadState.getSourceType());
        assertNull(loadState.getVideoSource());
        assertEquals(0, loadState.getSourceSize().width);
    }

    @Test
    public void copyModeMarksTheEndOfTheTrack() {
        // One sample of three bytes.
        addTrack(MediaFormat.createVideoFormat("video/avc", 64, 64), new byte[]{1, 2, 3});
        VideoSource source = VideoSource.create(uri);
        ByteBuffer buffer = source.createSampleBuffer();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        source.pullNextSampleData(buffer, info);
        assertEquals(3, info.size);
        // The first pull carries the three bytes without the end-of-stream flag.
        assertEquals(0, info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);

        source.pullNextSampleData(buffer, info);
        // The second pull finds no sample left: size 0 and the end-of-stream flag set.
        assertEquals(0, info.size);
        assertNotEquals(0, info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
