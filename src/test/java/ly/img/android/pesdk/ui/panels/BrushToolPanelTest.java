/*
 * Drives the brush panel directly on a fresh state handler. It is opened through the menu by its
 * tool id, attached to a plain frame, and fed option clicks. The tests read back the option lists'
 * adapters, the slider, the menu's current tool and the layer list. The option helper finds an
 * option by id across both of the config's option lists.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.brush.R;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/** The panel is opened and driven directly; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class BrushToolPanelTest {

    @Test
    public void opensFromItsToolIdWithItsOptionsAndPutsThePaintLayerInTheList() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(BrushToolPanel.TOOL_ID);
        // Reads the panel from the current stack entry; the next assert checks its type.
        AbstractToolPanel panel = menu.getCurrentStackData().toolPanel;
        assertTrue(panel instanceof BrushToolPanel);

        // Attaching gives the panel its view, which the lookups below need.
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));

        UiConfigBrush config = stateHandler.getStateModel(UiConfigBrush.class);
        RecyclerView options = panel.getView().findViewById(R.id.optionList);
        RecyclerView quickOptions = panel.getView().findViewById(R.id.quickOptionList);
        // Each list shows one row per configured option.
        assertEquals(config.getOptionList().size(), options.getAdapter().getItemCount());
        assertEquals(config.getQuickOptionList().size(), quickOptions.getAdapter().getItemCount());
        BrushSettings brush = stateHandler.getSettingsModel(BrushSettings.class);
        // The brush settings themselves are the paint layer's entry in the layer list.
        assertTrue(stateHandler.getSettingsModel(LayerListSettings.class).getLayerSettingsList().contains(brush));
    }

    @Test
    public void optionsShowTheirSliderOpenTheColoursAndDeleteThePainting() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(BrushToolPanel.TOOL_ID);
        BrushToolPanel panel = (BrushToolPanel) menu.getCurrentStackData().toolPanel;
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
        UiConfigBrush config = stateHandler.getStateModel(UiConfigBrush.class);
        SeekSlider slider = panel.getView().findViewById(R.id.seekBar);

        // The hardness option shows the slider, with its maximum taken from the config.
        panel.onItemClick(option(config, BrushToolPanel.OPTION_HARDNESS));
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(config.getMaximumHardness(), slider.getMax(), 0);
        // Choosing the shown option again closes the slider.
        panel.onItemClick(option(config, BrushToolPanel.OPTION_HARDNESS));
        assertEquals(View.INVISIBLE, slider.getVisibility());

        // The colour option makes the brush colour panel the current tool. assertSame on the class
        // rejects subclasses.
        panel.onItemClick(option(config, BrushToolPanel.OPTION_COLOR));
        assertSame(ColorOptionBrushToolPanel.class, menu.getCurrentTool().getClass());

        // Clicks delete on the brush panel object directly, even though the colour panel is now
        // current. Delete takes the brush settings back out of the layer list.
        panel.onItemClick(option(config, BrushToolPanel.OPTION_DELETE));
        BrushSettings brush = stateHandler.getSettingsModel(BrushSettings.class);
        assertFalse(stateHandler.getSettingsModel(LayerListSettings.class).getLayerSettingsList().contains(brush));
    }

    private static OptionItem option(UiConfigBrush config, int id) {
        // Searches the main options first, then the quick options; the first option with a
        // matching id wins.
        List<OptionItem> options = new ArrayList<>(config.getOptionList());
        options.addAll(config.getQuickOptionList());
        for (OptionItem option : options) {
            if (option.getId() == id) {
                return option;
            }
        }
        // Fails the test and names the id when neither list has it.
        throw new AssertionError("no option " + id);
    }
}
