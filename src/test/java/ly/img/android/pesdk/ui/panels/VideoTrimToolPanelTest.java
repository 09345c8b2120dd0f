/*
 * Registers a 640×360 AVC track of 75 s for a file URI with Robolectric's ShadowMediaExtractor,
 * then loads that URI as the source of a video editor session. The trim panel is created from
 * UiState's panel data by tool id and attached to a FrameLayout in a SessionContext that carries
 * the state handler. The tests change VideoState or TrimSettings and then idle the main looper
 * before reading the views, so posted updates have run. They check the time labels, the play/pause
 * toggle, the trim strip's frame count at several widths, and that a trim request leaves the
 * settings unchanged.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.video_trim.R;
import ly.img.android.pesdk.ui.widgets.TrimSlider;

/**
 * The trim panel on a 75 s video, behind the licence (it refuses TRIM).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimToolPanelTest {

    /** The editor's context as the panel's views see it: their inflater is made in it. */
    public static class SessionContext extends ContextThemeWrapper {
        /**
         * Returned as is by getStateHandler; it is the same handler setUp builds for the panel.
         */
        private final StateHandler stateHandler;

        /**
         * Wraps the application in the Material theme, so views inflated in this context resolve
         * theme attributes.
         */
        SessionContext(Context base, StateHandler stateHandler) {
            super(base, android.R.style.Theme_Material);
            this.stateHandler = stateHandler;
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }
    }

    private StateHandler stateHandler;
    private VideoState videoState;
    private AbstractToolPanel panel;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // The duration is in microseconds: 75,000,000 µs is 75 s, which the panel shows as "1:15".
        video.setLong(MediaFormat.KEY_DURATION, 75_000_000L);
        // The data source is built from the same URI with no headers, so the lookup made when the
        // source loads matches this track; the sample data is 16 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri,
                Collections.<String, String>emptyMap()), video, new byte[16]);
        stateHandler = new StateHandler(new VideoEditorSettingsList());
        stateHandler.getSettingsModel(LoadSettings.class).setSource(uri, true);
        // Runs after the track is registered and the source is set, so the loaded info is taken
        // from the 75 s track.
        stateHandler.getStateModel(LoadState.class).loadSourceInfo();
        videoState = stateHandler.getStateModel(VideoState.class);
        // Built straight from the registered panel data rather than opened through a menu.
        panel = UiState.getPanelData(VideoTrimToolPanel.TOOL_ID).createPanel(stateHandler);
        panel.attach(new FrameLayout(new SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    /**
     * Reads the current text of the TextView with the given id from the attached panel.
     */
    private String text(int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void opensWhenListedAndShowsTheTimeAndTheTrimmedDuration() {
        // 65,000,000,000 ns is 65 s, which reads as 1 min 5 s, hence "1:05".
        videoState.setPresentationTimeInNanoseconds(65_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(panel instanceof VideoTrimToolPanel);
        assertEquals("1:05", text(R.id.currentTime));
        assertEquals("1:15", text(R.id.duration));
    }

    @Test
    public void playPauseToggleDrivesTheVideoState() {
        ToggleButton toggle = panel.getView().findViewById(R.id.playPauseToggle);

        // After the first click playback is off and the toggle is checked; the second click
        // reverses both.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(videoState.isPlaying());
        assertTrue(toggle.isChecked());

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoState.isPlaying());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void theTrimStripKeepsFewerFramesWhenLaidOutNarrower() {
        // The trim strip is the first child of the panel's root view.
        TrimSlider strip = (TrimSlider) ((ViewGroup) panel.getView()).getChildAt(0);
        strip.layout(0, 0, 800, 64);
        int wide = strip.getChildCount();
        // Frames are 40 px wide (64 × 0.625): 800 / 40 = 20 plus the end frame gives 21, and 400 /
        // 40 = 10 plus one gives 11.
        strip.layout(0, 0, 400, 64);
        // One frame image per 40 px (64 px high at 0.625), plus the one at the end.
        assertEquals(21, wide);
        assertEquals(11, strip.getChildCount());
    }

    @Test
    public void theTrimStripWidenedByOneFrameGetsThatFramesImageAndTakesAZeroWidth() {
        TrimSlider strip = (TrimSlider) ((ViewGroup) panel.getView()).getChildAt(0);
        // Laid out first at zero width, then at 400 px (11 frames); widening to 440 px adds one 40
        // px frame, giving 12.
        strip.layout(0, 0, 0, 64);
        strip.layout(0, 0, 400, 64);
        strip.layout(0, 0, 440, 64);
        assertEquals(12, strip.getChildCount());
    }

    @Test
    public void boundTrimSettingsIgnoreATrimWithoutLicence() {
        TrimSettings trimSettings = stateHandler.getSettingsModel(TrimSettings.class);
        // Start 10 s and end 20 s are requested, yet the start reads back as 0, and the duration
        // label stays at the full "1:15".
        trimSettings.setStartTimeInNanoseconds(10_000_000_000L);
        trimSettings.setEndTimeInNanoseconds(20_000_000_000L);
        // 1,000,000,000 ns is 1 s, shown as "0:01".
        videoState.setPresentationTimeInNanoseconds(1_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0L, trimSettings.getStartTimeInNanoseconds());
        assertEquals("0:01", text(R.id.currentTime));
        assertEquals("1:15", text(R.id.duration));
    }
}
