package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.text_design.R;

/** The panel is opened and driven directly; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class TextDesignToolPanelTest {

    @Test
    public void typedTextBecomesATextDesignLayerInTheDefaultDesign() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(TextDesignToolPanel.TOOL_ID);
        AbstractToolPanel panel = menu.getCurrentStackData().toolPanel;
        assertTrue(panel instanceof TextDesignToolPanel);

        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
        ((EditText) panel.getView().findViewById(R.id.textInputField)).setText("Hello world");
        panel.detach(false);

        LayerListSettings layers = stateHandler.getSettingsModel(LayerListSettings.class);
        TextDesignLayerSettings layer = (TextDesignLayerSettings) layers.getSelected();
        assertTrue(layers.getLayerSettingsList().contains(layer));
        // Bound to the session, the layer is gated: without the TEXT_DESIGN feature the typed
        // text is not kept.
        assertEquals("", layer.getText());
        assertTrue(layer.getLayer() instanceof TextDesignGlLayer);
    }
}
