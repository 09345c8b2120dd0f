package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.assets.font.basic.FontPackBasic;
import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.text.R;

/** The panel is opened and driven directly; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class TextToolPanelTest {

    @Test
    public void typedTextBecomesATextLayerWhichTheLicenceLeavesUndrawn() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList();
        // The caller gives the font list, as UiConfigText has none of its own.
        settingsList.getSettingsModel(UiConfigText.class).setFontList(FontPackBasic.getFontPack());
        StateHandler stateHandler = new StateHandler(settingsList);
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(TextToolPanel.TOOL_ID);
        AbstractToolPanel panel = menu.getCurrentStackData().toolPanel;
        assertTrue(panel instanceof TextToolPanel);

        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
        ((EditText) panel.getView().findViewById(R.id.textInputField)).setText("  Hello  ");
        panel.detach(false);

        LayerListSettings layers = stateHandler.getSettingsModel(LayerListSettings.class);
        // Bound to the session, the layer is gated: without the TEXT feature it reads no config,
        // so no TextGlLayer is made for it (the dummy layer stands in) and nothing crashes.
        TextLayerSettings layer = (TextLayerSettings) layers.getSelected();
        assertTrue(layers.getLayerSettingsList().contains(layer));
        assertFalse(layer.getLayer() instanceof TextGlLayer);
    }
}
