/*
 * Tests the focus panel opened through UiStateMenu by its tool id rather than constructed
 * directly. setUp opens it, casts the current tool and attaches it with a SessionContext, so each
 * test sees an inflated option list. The tests then compare counts with FocusSettings.MODE, click
 * a mode and check FocusSettings, and lay the list out to check that its rows are bound.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusOption;

/**
 * The focus panel, behind the licence check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
public class FocusToolPanelTest {

    private StateHandler stateHandler;
    private FocusToolPanel panel;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(FocusToolPanel.TOOL_ID);
        // Checked before the cast, so a different panel fails as an assertion rather than a
        // ClassCastException.
        assertTrue(menu.getCurrentTool() instanceof FocusToolPanel);
        panel = (FocusToolPanel) menu.getCurrentTool();
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    @Test
    public void opensFromItsToolIdAndListsTheFocusModes() {
        RecyclerView list = panel.getView().findViewById(R.id.optionList);
        // One row per MODE value, and UiConfigFocus has the same number of options, so the list
        // and the config agree on one entry per mode.
        assertEquals(FocusSettings.MODE.values().length, list.getAdapter().getItemCount());
        assertEquals(FocusSettings.MODE.values().length,
                stateHandler.getStateModel(UiConfigFocus.class).getOptionList().size());
    }

    @Test
    public void boundFocusSettingsIgnoreAModeWithoutLicence() {
        // FocusOption is built from the mode's ordinal; without licence the setting stays
        // NO_FOCUS.
        panel.onItemClick(new FocusOption(FocusSettings.MODE.RADIAL.ordinal()));
        assertEquals(FocusSettings.MODE.NO_FOCUS, stateHandler.getSettingsModel(FocusSettings.class).getFocusMode());
    }

    /** Laid out, the list binds the row of each mode with its icon. */
    @Test
    public void theListBindsEveryModeWithItsIcon() {
        RecyclerView list = panel.getView().findViewById(R.id.optionList);
        // Measured at exactly 2000 by 200 pixels, wide enough for every row to be laid out as a
        // child; a narrower list would lay out only the rows that fit, and the child count check
        // would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        assertEquals(FocusSettings.MODE.values().length, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // An intrinsic width above 0 shows that a sized drawable was bound, not an empty one.
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable().getIntrinsicWidth() > 0);
        }
    }
}
