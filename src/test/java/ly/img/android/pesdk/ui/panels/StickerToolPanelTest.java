/*
 * Tests the sticker selection panel on a session with one category, shapes, holding one star
 * sticker whose id is also registered as an ImageStickerAsset. setUp runs the sticker module's
 * INIT, creates the panel from its tool id's panel data and attaches it. Clicking the category
 * fills and shows the sticker list. Clicking a sticker adds a layer and selects it; once the
 * looper runs, StickerOptionToolPanel is the current tool.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.sticker.INIT;
import ly.img.android.pesdk.ui.sticker.R;

/**
 * The sticker selection, opened from its tool id as the main menu opens it. The licence stays
 * refused throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerToolPanelTest {

    private StateHandler stateHandler;
    private StickerToolPanel panel;
    private StickerCategoryItem category;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        // One category holding one sticker item, so both lists are expected to count 1.
        category = new StickerCategoryItem("shapes", R.string.pesdk_sticker_title_name, null);
        category.getStickerList().add(new ImageStickerItem("star", "Star", ImageSource.create(R.drawable.imgly_icon_add)));
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(category);
        stateHandler = new StateHandler(settingsList);
        // The asset id star matches the item's id, so the click test has an asset behind its item.
        stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class)
                .add(new ImageStickerAsset("star", ImageSource.create(R.drawable.imgly_icon_add)));
        new INIT(stateHandler);
        panel = (StickerToolPanel) UiState.getPanelData(StickerToolPanel.TOOL_ID).createPanel(stateHandler);
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
    }

    @Test
    public void listsTheCategoriesAndAChosenCategorysStickers() {
        RecyclerView categories = panel.getView().findViewById(R.id.optionList);
        RecyclerView stickers = panel.getView().findViewById(R.id.stickerList);
        assertEquals(1, categories.getAdapter().getItemCount());
        // GONE until a category is chosen, so the sticker list takes no space in the layout.
        assertEquals(View.GONE, stickers.getVisibility());

        // Choosing the category switches the sticker list to VISIBLE and fills it with that
        // category's stickers.
        panel.onItemClick(category);

        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(1, stickers.getAdapter().getItemCount());
    }

    @Test
    public void aChosenStickerBecomesTheSelectedLayerAndOpensItsOptions() {
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);

        // The category's first and only sticker.
        panel.onItemClick(category.getStickerList().get(0));
        // Idled so queued work from the new selection, including the switch to the options panel,
        // runs before the checks.
        ShadowLooper.idleMainLooper();

        LayerListSettings layers = stateHandler.getSettingsModel(LayerListSettings.class);
        assertTrue(layers.getSelected() instanceof ImageStickerLayerSettings);
        // The selected layer must also be in the layer list, not only held as the selection.
        assertTrue(layers.getLayerSettingsList().contains(layers.getSelected()));
        // Compares the exact class, so a subclass of StickerOptionToolPanel would fail.
        assertSame(StickerOptionToolPanel.class, menu.getCurrentTool().getClass());
    }
}
