/*
 * Opens the adjustment panel from its tool id on a fresh state handler, attaches it to a plain
 * frame, and drives it through its own click and slider callbacks the way its views would. The
 * checks read back the option list's adapter, the colour adjustment settings and the slider value.
 * With the licence refused, slider moves must leave every setting at its default.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adjustment.R;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The adjustment panel, behind the licence check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustmentToolPanelTest {

    private StateHandler stateHandler;
    private AdjustmentToolPanel panel;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        // Creates a new state handler on new settings for each test, so no setting carries over.
        stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        // Opening by id must leave an adjustment panel as the current tool; the cast below relies
        // on this assert.
        menu.openMainTool(AdjustmentToolPanel.TOOL_ID);
        assertTrue(menu.getCurrentTool() instanceof AdjustmentToolPanel);
        panel = (AdjustmentToolPanel) menu.getCurrentTool();
        // Attaching gives the panel its view, which the tests look up by id. The frame's context
        // is built from the application and this state handler.
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    @Test
    public void opensFromItsToolIdAndListsTheOptionsOfItsUiConfig() {
        RecyclerView list = panel.getView().findViewById(R.id.optionList);
        // The adapter shows one row per configured option.
        assertEquals(stateHandler.getStateModel(UiConfigAdjustment.class).getOptionList().size(),
                list.getAdapter().getItemCount());
    }

    /** Every option of the UiConfig has a slider mode; none throws "Unsupported SeekMode". */
    @Test
    public void boundSettingsIgnoreEverySliderWithoutLicence() {
        SeekSlider seekBar = panel.getView().findViewById(R.id.seekBar);
        ColorAdjustmentSettings settings = stateHandler.getSettingsModel(ColorAdjustmentSettings.class);
        for (AdjustOption option : stateHandler.getStateModel(UiConfigAdjustment.class).getOptionList()) {
            // Selects each option in turn, moves its slider to 0.5 and releases the thumb, so both
            // the change path and the release path run in every mode.
            panel.onItemClick(option);
            panel.onOnSeekBarValueChange(seekBar, 0.5f);
            panel.onOnSeekBarThumbLeaved(seekBar, 0.5f);
        }
        // These are the defaults: zero for brightness, contrast, sharpness and clarity, and one
        // for gamma.
        assertEquals(0f, settings.getBrightness(), 0f);
        assertEquals(0f, settings.getContrast(), 0f);
        assertEquals(1f, settings.getGamma(), 0f);
        assertEquals(0f, settings.getSharpness(), 0f);
        assertEquals(0f, settings.getClarity(), 0f);
    }

    /** The slider spans -1..1: a touch at a tenth of its track sets brightness -0.8. */
    @Test
    public void theSliderGivesNegativeValues() {
        SeekSlider seekBar = panel.getView().findViewById(R.id.seekBar);
        for (AdjustOption option : stateHandler.getStateModel(UiConfigAdjustment.class).getOptionList()) {
            // Selects only the brightness option, which puts the slider in its mode.
            if (option.getId() == AdjustmentToolPanel.OPTION_BRIGHTNESS) panel.onItemClick(option);
        }
        // Gives the slider a 1000-pixel track, 48 high.
        seekBar.layout(0, 0, 1000, 48);
        // A touch at x 100 is a tenth of the track, so across the range of 2 the value is -1 + 0.1
        // × 2 = -0.8.
        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 24, 0));
        assertEquals(-0.8f, seekBar.getValue(), 0.01f);
    }
}
