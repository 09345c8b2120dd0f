/*
 * Sets up the transform panel through the menu's tool id and attaches it, then checks it against
 * the session's state. The option list has one row per aspect in UiConfigAspect, and the quick
 * option list holds one item. Each listed aspect except the reset item resolves to a
 * CropAspectAsset in the session's AssetConfig, and a ToggleAspectItem reports the name of its
 * current item. Two further checks cover the settings: an aspect click or a flip leaves
 * TransformSettings unchanged, and while the panel is attached those settings are the active entry
 * in LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.transform.R;

/**
 * The transform panel, behind the licence check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
public class TransformToolPanelTest {

    /**
     * Filled anew by setUp before each test; the tests read views and models through these two
     * fields.
     */
    private StateHandler stateHandler;
    private TransformToolPanel panel;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        // Opening the main tool creates the panel, which getCurrentTool then returns; the
        // instanceof check guards the cast on the next lines.
        menu.openMainTool(TransformToolPanel.TOOL_ID);
        assertTrue(menu.getCurrentTool() instanceof TransformToolPanel);
        panel = (TransformToolPanel) menu.getCurrentTool();
        // The tests below call getView() only after this attach, so each view lookup depends on
        // this step.
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    @Test
    public void opensFromItsToolIdAndListsAspectsAndTheFlip() {
        RecyclerView list = panel.getView().findViewById(R.id.optionList);
        // One adapter row per configured aspect: if the panel added or dropped entries, the counts
        // would differ.
        assertEquals(stateHandler.getStateModel(UiConfigAspect.class).getAspectList().size(),
                list.getAdapter().getItemCount());
        RecyclerView quickList = panel.getView().findViewById(R.id.quickOptionList);
        // The quick option list holds exactly one item.
        assertEquals(1, quickList.getAdapter().getItemCount());
    }

    /** The session's AssetConfig holds an asset for each aspect listed, so a choice reaches the model. */
    @Test
    public void everyListedAspectFindsItsAsset() {
        ConfigMap<CropAspectAsset> assets = stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class);
        for (CropAspectItem item : stateHandler.getStateModel(UiConfigAspect.class).getAspectList()) {
            // Reset items are left out of the check, so they need no asset; every other item must
            // resolve to a non-null asset, and its id is the failure message.
            if (!(item instanceof CropResetItem)) {
                assertNotNull(item.getId(), item.getData(assets));
            }
        }
    }

    @Test
    public void aToggleOfNamedAspectsShowsTheNameOfTheCurrentOne() {
        // The toggle starts at its first item, so the name reads "Wide"; one next() moves it to
        // the second item, "Tall".
        ToggleAspectItem toggle = new ToggleAspectItem(
                new CropAspectItem("imgly_crop_16_9", "Wide"), new CropAspectItem("imgly_crop_9_16", "Tall"));
        ConfigMap<CropAspectAsset> assets = stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class);
        assertEquals("Wide", toggle.getName(assets));
        toggle.next();
        assertEquals("Tall", toggle.getName(assets));
    }

    @Test
    public void boundTransformSettingsIgnoreAnAspectAndAFlipWithoutLicence() {
        TransformSettings settings = stateHandler.getStateModel(TransformSettings.class);
        // The id is read before the click so it can be compared after; a click that changed the
        // aspect would change this id.
        String before = settings.getAspectConfig().getId();
        panel.onItemClick(new CropAspectItem("imgly_crop_1_1"));
        assertEquals(before, settings.getAspectConfig().getId());
        // Called on the settings model directly, without going through the panel; the flag must
        // still read false afterwards.
        settings.flipHorizontal();
        assertFalse(settings.isHorizontalFlipped());
    }

    /** While the panel is open, its settings are in edit mode, so the crop layer is the active layer. */
    @Test
    public void activatesTheCropLayerWhileOpen() {
        // Same object, not merely equal: the layer list's active entry must be the
        // TransformSettings state model itself.
        assertSame(stateHandler.getStateModel(TransformSettings.class), stateHandler.getSettingsModel(LayerListSettings.class).getActive());
    }
}
