/*
 * Tests the overlay panel created from its registered panel data, on a session listing none and a
 * paper overlay whose asset uses MULTIPLY with 0.8f. setUp builds the session, runs the overlay
 * module's INIT, creates the panel through UiState.getPanelData and attaches it. The tests read
 * the overlay and blend mode lists and check OverlaySettings after a click.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.overlay.INIT;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;

/**
 * The overlay tool, opened from its tool id. The licence stays refused: the bound overlay settings
 * decide, and ignore the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayToolPanelTest {

    private StateHandler stateHandler;
    private OverlayToolPanel panel;
    /**
     * The same instance goes into the list and into the click test.
     */
    private final OverlayItem paper = new OverlayItem("paper", "Paper", null);

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(UiConfigOverlay.class).setOverlayList(
                new OverlayItem(OverlayAsset.NONE_BACKDROP_ID, "None", null), paper);
        stateHandler = new StateHandler(settingsList);
        // The asset carries MULTIPLY and 0.8f; because the click is ignored, the settings keep
        // NORMAL, which shows nothing from the asset was applied.
        stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(
                new OverlayAsset("paper", ImageSource.create(R.drawable.imgly_icon_tool_overlay), BlendMode.MULTIPLY, 0.8f));
        new INIT(stateHandler);
        // Created through the panel data looked up by tool id, so the cast also checks that the id
        // resolves to an OverlayToolPanel.
        panel = (OverlayToolPanel) UiState.getPanelData(OverlayToolPanel.TOOL_ID).createPanel(stateHandler);
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    @Test
    public void listsTheOverlaysAndHidesTheBlendModesWhileThereIsNone() {
        RecyclerView overlays = panel.getView().findViewById(R.id.optionList);
        RecyclerView blendModes = panel.getView().findViewById(R.id.blendModeList);
        // The none entry and paper.
        assertEquals(2, overlays.getAdapter().getItemCount());
        assertEquals(9, blendModes.getAdapter().getItemCount());
        // The blend mode list is filled but hidden while the overlay is none; INVISIBLE, not GONE,
        // so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, blendModes.getVisibility());
    }

    @Test
    public void boundOverlaySettingsIgnoreAChoiceWithoutLicence() {
        panel.onItemClick(paper);

        OverlaySettings settings = stateHandler.getSettingsModel(OverlaySettings.class);
        // Without licence the click is dropped: the overlay stays the NONE_BACKDROP object, the
        // blend mode stays NORMAL and the list stays hidden.
        assertSame(OverlayAsset.NONE_BACKDROP, settings.getOverlayAsset());
        assertEquals(BlendMode.NORMAL, settings.getBlendMode());
        assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.blendModeList).getVisibility());
    }
}
