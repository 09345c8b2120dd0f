package ly.img.android.pesdk.ui.panels;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * The ink colour of the selected image sticker, opened from the sticker options.
 */
public class ColorOptionStickerInkToolPanel extends ColorOptionToolPanel {
    public static final String TOOL_ID = "imgly_tool_sticker_ink_color";

    private LayerListSettings layerListSettings;
    private UiConfigSticker uiConfig;

    public ColorOptionStickerInkToolPanel(StateHandler stateHandler) {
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
        return 2;
    }

    @Override
    public ArrayList<ColorItem> getColorList() {
        return uiConfig.getStickerColorList();
    }

    private ImageStickerLayerSettings getSticker() {
        LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
        return selected instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings) selected : null;
    }

    @Override
    public void setColor(int color) {
        ImageStickerLayerSettings sticker = getSticker();
        if (sticker != null) {
            sticker.setStickerInk(color);
        }
    }

    @Override
    public int getColor() {
        ImageStickerLayerSettings sticker = getSticker();
        return sticker != null ? sticker.getInkColor() : 0;
    }
}
