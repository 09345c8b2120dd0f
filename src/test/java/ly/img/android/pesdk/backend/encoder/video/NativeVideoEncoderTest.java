package ly.img.android.pesdk.backend.encoder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import ly.img.android.IMGLY;
import ly.img.android.opengl.RecordingGLES20;
import ly.img.android.opengl.textures.GlFrameBufferTexture;

/**
 * Export of a picked video with an audio track; Robolectric's codec, extractor and muxer shadows
 * stand in for the device (their codec hands each input buffer on unchanged).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGLES20.class, NativeVideoEncoderTest.InputSurfaceMediaCodec.class})
public class NativeVideoEncoderTest {

    /**
     * Robolectric's codec lacks createInputSurface (native, so it answers null); this gives the
     * encoder a surface to draw into. What is drawn there reaches no codec: the shadow has none.
     */
    @Implements(MediaCodec.class)
    public static class InputSurfaceMediaCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(1));
        }
    }

    private final Uri uri = Uri.parse("file:///sdcard/clip.mp4");
    private File output;

    /** The device's H.264 encoder, up to 1920 x 1080. */
    public static MediaCodecInfo avcEncoder() {
        return MediaCodecInfoBuilder.newBuilder().setName("video.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).build())
                .build();
    }

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        ShadowMediaCodecList.addCodec(avcEncoder());
        output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
    }

    private void addTracks(MediaFormat... formats) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, Collections.<String, String>emptyMap());
        for (MediaFormat format : formats) ShadowMediaExtractor.addTrack(source, format, new byte[]{1, 2, 3});
    }

    /**
     * Robolectric's extractor refuses a second selectTrack of the same track, which AudioSource
     * does when it starts decoding (a device accepts it): so this source has no audio.
     */
    @Test(timeout = 30_000)
    public void drawsEachFrameAtTheNextFrameTimeAndFinishes() {
        addTracks(MediaFormat.createVideoFormat("video/avc", 640, 360));
        NativeVideoEncoder encoder = new NativeVideoEncoder(uri, output.getPath(), 640, 360, 30, 1_000_000,
                "video/avc", 0L, 1_000_000_000L, 1, false);
        encoder.enable();
        encoder.addFrame(new GlFrameBufferTexture(4, 4), -1);
        encoder.addFrame(new GlFrameBufferTexture(4, 4), -1);
        encoder.disable();
        assertEquals(33_333_333, encoder.getPresentationTimeNanoseconds(), 1_000);
        encoder.finalizeVideo();

        assertTrue(output.exists());
    }

    @Test(timeout = 30_000)
    public void fastTrimEndsOnTracksWithoutKeyFrame() {
        addTracks(MediaFormat.createVideoFormat("video/avc", 640, 360), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2));
        NativeVideoEncoder encoder = new NativeVideoEncoder(uri, output.getPath(), 640, 360, 30, 1_000_000,
                "video/avc", 0L, 1_000_000_000L, 1, true);
        assertEquals(-1L, encoder.copyRemainingFramesFromSource());
        encoder.finalizeVideo();
    }
}
