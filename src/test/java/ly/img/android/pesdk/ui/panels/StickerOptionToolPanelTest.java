/*
 * Tests the options of a selected image sticker, reached the way the menu reaches them. setUp adds
 * two sticker layers, back then front, selects back and lets the main looper run, so the menu
 * opens StickerOptionToolPanel. The panel is taken from the menu but not attached. The tests call
 * its actions directly and check LayerListSettings, the menu and the back layer.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.sticker.INIT;
import ly.img.android.pesdk.ui.sticker.R;

/**
 * The options of the selected sticker, opened from the sticker layer's tool id when it is selected. The licence stays
 * refused: the layer list itself is not gated, the sticker layer's own values are.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerOptionToolPanelTest {

    private StateHandler stateHandler;
    private LayerListSettings layers;
    private ImageStickerLayerSettings back;
    private ImageStickerLayerSettings front;
    private StickerOptionToolPanel panel;
    private UiStateMenu menu;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
        new INIT(stateHandler);
        menu = stateHandler.getStateModel(UiStateMenu.class);
        ImageSource image = ImageSource.create(R.drawable.imgly_icon_add);
        // Two layers over one drawable: back with SOLID_STICKER option mode, front with the
        // default. Adding them in this order leaves the list ending back, front.
        back = new ImageStickerLayerSettings(new ImageStickerAsset("a", image, ImageStickerAsset.OPTION_MODE.SOLID_STICKER));
        front = new ImageStickerLayerSettings(new ImageStickerAsset("b", image));
        layers = stateHandler.getSettingsModel(LayerListSettings.class);
        layers.addLayer(back);
        layers.addLayer(front);
        // Selecting the sticker opens its options, as the main menu does.
        layers.setSelected(back);
        // Runs the queued main-thread work, so the selection has opened the options tool before
        // the current tool is read.
        ShadowLooper.idleMainLooper();
        // Not attached: without licence the bound sticker reads no config, which its option list needs.
        panel = (StickerOptionToolPanel) menu.getCurrentTool();
    }

    @Test
    public void bringsTheSelectedStickerToFront() {
        // Bringing back forward turns the tail from back, front into front, back; the check reads
        // only the last two entries, whatever comes before them.
        panel.bringStickerToFront();
        List<LayerListSettings.LayerSettings> list = layers.getLayerSettingsList();
        assertEquals(Arrays.asList(front, back), list.subList(list.size() - 2, list.size()));
    }

    @Test
    public void deletingTheStickerRemovesItsLayerAndReturnsToTheMainMenu() {
        panel.deleteSticker();
        // Idled again so the deletion's queued work, including the return to the main menu, runs
        // before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(layers.getLayerSettingsList().contains(back));
        assertTrue(layers.getLayerSettingsList().contains(front));
        // Deleting the selected sticker also clears the selection, while front stays in the list.
        assertNull(layers.getSelected());
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.getCurrentPanelData().getId());
    }

    @Test
    public void theBoundStickerIgnoresAFlipWithoutLicence() {
        panel.flipSticker(false);
        // Without licence the back layer stays unflipped.
        assertFalse(back.isHorizontalFlipped());
    }
}
