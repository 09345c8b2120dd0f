/*
 * Tests the filter panel on a session whose UiConfigFilter lists two items: a none entry and a
 * hatch entry backed by a FilterAssetHatch registered in AssetConfig. setUp builds that session
 * before each test and attaches the panel, so its view and option list exist. The tests then
 * either count the list or click an item and check FilterSettings. SessionContext, nested here, is
 * the context the other panel tests in these files also attach with.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAssetHatch;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.filter.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FilterItem;

/**
 * The filter panel, driven behind the licence check: it stays refused throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterToolPanelTest {

    /** A context the list's view holders find the session in. */
    public static class SessionContext extends ContextWrapper {
        /**
         * The session handed to the panel's views through their context; it is fixed for the
         * wrapper's lifetime.
         */
        private final StateHandler stateHandler;

        /**
         * Package-private, so only classes in this package can build one.
         */
        SessionContext(Context base, StateHandler stateHandler) {
            super(base);
            this.stateHandler = stateHandler;
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }
    }

    private StateHandler stateHandler;
    private FilterToolPanel panel;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList();
        // Two items, so the list test expects 2; the hatch id matches the asset registered below,
        // so the click test names a real filter.
        settingsList.getSettingsModel(UiConfigFilter.class).setFilterList(
                new FilterItem("imgly_filter_none", "None"), new FilterItem("hatch", "Hatch"));
        stateHandler = new StateHandler(settingsList);
        // Added through the session's settings model after the StateHandler exists, so it lands in
        // that session's own AssetConfig.
        stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new FilterAssetHatch("hatch"));
        panel = new FilterToolPanel(stateHandler);
        panel.attach(new FrameLayout(new SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    /** Opens from its id with the default UiConfig too, whose filter list is empty. */
    @Test
    public void opensFromItsToolId() {
        // A separate session with a default SettingsList, not the one setUp built, checks that the
        // panel opens and attaches with an empty filter list.
        StateHandler session = new StateHandler(new SettingsList());
        UiStateMenu menu = session.getStateModel(UiStateMenu.class);
        menu.openMainTool(FilterToolPanel.TOOL_ID);
        assertTrue(menu.getCurrentTool() instanceof FilterToolPanel);
        // Nothing is asserted after this; the test passes when attaching throws nothing.
        menu.getCurrentTool().attach(new FrameLayout(new SessionContext(RuntimeEnvironment.getApplication(), session)));
    }

    @Test
    public void listsTheItemsOfItsUiConfig() {
        RecyclerView list = panel.getView().findViewById(R.id.optionList);
        // Matches the two FilterItems set in setUp.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void boundFilterSettingsIgnoreAChoiceWithoutLicence() {
        panel.onItemClick(new FilterItem("hatch", "Hatch"));
        // Without licence the choice is dropped, so the filter stays FilterAsset.NONE_FILER.
        assertEquals(FilterAsset.NONE_FILER, stateHandler.getSettingsModel(FilterSettings.class).getFilter());
    }
}
