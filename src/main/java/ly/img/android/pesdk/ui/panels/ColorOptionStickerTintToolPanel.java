/*
 * Edits the tint of the selected layer through the shared colour list panel, but only when that
 * layer is an image sticker. With any other selection, or none, setColor does nothing and getColor
 * returns 0. Its history is LayerListSettings at level 2, so accepting saves it at level 1 and
 * cancelling restores the layer list it was opened with.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * The tint colour of the selected image sticker, opened from the sticker options.
 */
public class ColorOptionStickerTintToolPanel extends ColorOptionToolPanel {
    public static final String TOOL_ID = "imgly_tool_sticker_tint_color";

    private LayerListSettings layerListSettings;
    private UiConfigSticker uiConfig;

    public ColorOptionStickerTintToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getHistoryLevel() {
        // Level 2 sits one above the default level 1, so this panel's steps stay apart from the
        // tool it is opened from.
        return 2;
    }

    @Override
    public ArrayList<ColorItem> getColorList() {
        return uiConfig.getStickerColorList();
    }

    /**
     * The ink panel uses this too, which is why it is protected.
     */
    protected ImageStickerLayerSettings getSticker() {
        LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
        // Any layer type other than an image sticker yields null.
        return selected instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings) selected : null;
    }

    @Override
    public void setColor(int color) {
        ImageStickerLayerSettings sticker = getSticker();
        if (sticker != null) {
            sticker.setStickerTint(color);
        }
    }

    @Override
    public int getColor() {
        ImageStickerLayerSettings sticker = getSticker();
        // Returns 0 when no image sticker is selected.
        return sticker != null ? sticker.getTintColor() : 0;
    }
}
