/*
 * Tests the text design flow from typed text to a selected layer and then its options. typeText
 * builds a fresh session, opens the text design tool by id, types into its input field and
 * detaches, which leaves a new TextDesignLayerSettings selected. It stores the session and the
 * menu in the fields so the test can continue from there. The second test idles the looper, takes
 * the options panel the menu then shows, and drives design and quick option clicks.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.text_design.R;

/** The panel is opened and driven directly; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class TextDesignToolPanelTest {

    private StateHandler stateHandler;
    private UiStateMenu menu;

    /**
     * Must run first in each test: it initialises IMGLY and sets stateHandler and menu, which are
     * null until then; it returns the selection after detach, cast to TextDesignLayerSettings.
     */
    private TextDesignLayerSettings typeText(String text) {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
        menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.openMainTool(TextDesignToolPanel.TOOL_ID);
        // Read from the top stack entry's toolPanel; the next line checks that it is the text
        // design panel.
        AbstractToolPanel panel = menu.getCurrentStackData().toolPanel;
        assertTrue(panel instanceof TextDesignToolPanel);

        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
        ((EditText) panel.getView().findViewById(R.id.textInputField)).setText(text);
        // Detaching with text in the field creates the layer that the caller reads back as the
        // selection.
        panel.detach(false);
        return (TextDesignLayerSettings) stateHandler.getSettingsModel(LayerListSettings.class).getSelected();
    }

    @Test
    public void typedTextBecomesATextDesignLayerInTheDefaultDesign() {
        TextDesignLayerSettings layer = typeText("Hello world");
        LayerListSettings layers = stateHandler.getSettingsModel(LayerListSettings.class);
        assertTrue(layers.getLayerSettingsList().contains(layer));
        // Bound to the session, the layer is gated: without the TEXT_DESIGN feature the typed
        // text is not kept.
        assertEquals("", layer.getText());
        // The layer is still backed by a TextDesignGlLayer even though its text was dropped.
        assertTrue(layer.getLayer() instanceof TextDesignGlLayer);
    }

    @Test
    public void theOptionsOfTheNewDesignKeepAChosenDesignForLaterAndLeaveInvertingToTheLicence() {
        TextDesignLayerSettings layer = typeText("Hello world");
        // Idled so the menu has switched to TextDesignOptionToolPanel before the current tool is
        // read.
        ShadowLooper.idleMainLooper();
        TextDesignOptionToolPanel options = (TextDesignOptionToolPanel) menu.getCurrentTool();
        UiConfigTextDesign config = stateHandler.getStateModel(UiConfigTextDesign.class);

        // Choosing the rotated design records its id in UiStateTextDesign as the latest used
        // layout; this is what the test means by keeping the design for later.
        options.onDesignClick(config.getTextDesignList().findById(TextDesignRotated.ID));
        assertEquals(TextDesignRotated.ID, stateHandler.getStateModel(UiStateTextDesign.class).getLatestUsedLayoutId());

        // The test uses the quick option at index 3 for inverting; without licence the layer stays
        // not inverted.
        options.onItemClick(config.getQuickOptionList().get(3));
        assertFalse(layer.isInverted());

        // Adding another leaves the selection and opens the text input again.
        options.onItemClick(config.getQuickOptionList().get(0));
        assertNull(stateHandler.getSettingsModel(LayerListSettings.class).getSelected());
        // Compares the exact class, so the text input panel itself must be the current tool again.
        assertSame(TextDesignToolPanel.class, menu.getCurrentTool().getClass());
    }
}
