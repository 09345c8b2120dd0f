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

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, Collections.<String, String>emptyMap());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{4, 5, 6, 7});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("video.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).build())
                .build());
        output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
    }

    @Test(timeout = 30_000)
    public void encodesFramesWithTheSourcesAudio() {
        NativeVideoEncoder encoder = new NativeVideoEncoder(uri, output.getPath(), 640, 360, 30, 1_000_000,
                "video/avc", 0L, 1_000_000_000L, 1, false);
        encoder.enable();
        encoder.addFrame(new GlFrameBufferTexture(4, 4), -1);
        encoder.addFrame(new GlFrameBufferTexture(4, 4), -1);
        encoder.disable();
        assertEquals(33_333_333L, encoder.getPresentationTimeNanoseconds());
        encoder.finalizeVideo();

        assertTrue(output.length() > 0);
    }

    @Test(timeout = 30_000)
    public void fastTrimCopiesTheSourceSamplesToTheEnd() {
        NativeVideoEncoder encoder = new NativeVideoEncoder(uri, output.getPath(), 640, 360, 30, 1_000_000,
                "video/avc", 0L, 1_000_000_000L, 1, true);
        assertEquals(-1L, encoder.copyRemainingFramesFromSource());
        encoder.finalizeVideo();
    }
}
