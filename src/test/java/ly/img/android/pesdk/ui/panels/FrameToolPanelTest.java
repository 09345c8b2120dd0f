/*
 * Tests the frame tool on a session listing three frames: none, a patch frame built from dia
 * drawables, and a single-image frame tied to a 16:9 crop. setUp fills UiConfigFrame and
 * AssetConfig with matching ids and runs the frame module's INIT on the session. openFrameList
 * opens the options tool by id; with no frame set, that tool hands the menu over to
 * FrameToolPanel, which is then attached as well. The tests check which frames the list offers and
 * that a click leaves FrameSettings unchanged.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.frame.INIT;
import ly.img.android.pesdk.ui.frame.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FrameItem;

/**
 * The frame tool, opened from its tool id: with no frame set, the options panel hands over to the
 * frame list. The licence stays refused: the bound frame settings decide, and ignore the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameToolPanelTest {

    private StateHandler stateHandler;
    /**
     * The same instance goes into setUp's list and into the click test, so the click names an item
     * the list holds.
     */
    private final FrameItem dia = new FrameItem("dia", "Dia", null);

    /**
     * Passes the corner image as both first and last argument, with the middle image tiled by
     * Stretch.
     */
    private static FrameImageGroup side(int corner, int mid) {
        return new FrameImageGroup(ImageSource.create(corner), ImageSource.create(mid), FrameTileMode.Stretch, ImageSource.create(corner));
    }

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(UiConfigFrame.class).setFrameList(
                new FrameItem(FrameAsset.NONE_FRAME_ID, "None", null), dia,
                new FrameItem("wide", "Wide", null));
        stateHandler = new StateHandler(settingsList);
        // A HorizontalInside frame whose top and bottom groups repeat, with left and right sides
        // built by side(); every drawable comes from the frame module's R.
        CustomPatchFrameAsset patches = new CustomPatchFrameAsset(FrameLayoutMode.HorizontalInside,
                new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_top), FrameTileMode.Repeat),
                side(R.drawable.imgly_frame_dia_top_left, R.drawable.imgly_frame_dia_left),
                side(R.drawable.imgly_frame_dia_top_right, R.drawable.imgly_frame_dia_right),
                new FrameImageGroup(ImageSource.create(R.drawable.imgly_frame_dia_bottom), FrameTileMode.Repeat));
        stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class)
                .add(FrameAsset.NONE_FRAME)
                .add(new FrameAsset("dia", patches))
                // Made for a 16:9 crop only.
                .add(new FrameAsset("wide", R.drawable.imgly_frame_dia_top, new CropAspectAsset("16_9", 16, 9, false), 1));
        // Runs the frame module's INIT on this session before any tool is opened by id.
        new INIT(stateHandler);
    }

    private FrameToolPanel openFrameList() {
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(FrameOptionToolPanel.TOOL_ID);
        // One parent serves both panels. Attaching the options panel is what moves the menu on to
        // FrameToolPanel when no frame is set, so the current tool is cast only after that attach.
        FrameLayout parent = new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler));
        menu.getCurrentTool().attach(parent);
        FrameToolPanel panel = (FrameToolPanel) menu.getCurrentTool();
        panel.attach(parent);
        return panel;
    }

    @Test
    public void theFrameToolWithoutAFrameOpensTheFramesFittingTheCrop() {
        FrameToolPanel panel = openFrameList();
        RecyclerView frames = panel.getView().findViewById(R.id.optionList);
        // None and the patch frame fit any crop; the 16:9 frame is left out for the session's crop.
        assertEquals(2, frames.getAdapter().getItemCount());
    }

    @Test
    public void boundFrameSettingsIgnoreAChoiceWithoutLicence() {
        openFrameList().onItemClick(dia);
        // assertSame: the config is still the very NONE_FRAME object added in setUp.
        assertSame(FrameAsset.NONE_FRAME, stateHandler.getSettingsModel(FrameSettings.class).getFrameConfig());
    }
}
