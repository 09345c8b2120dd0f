/*
 * Sets the background colour of text. Every pick is stored in UiStateText, and when the selected
 * layer is a text layer it is also written into that layer's config, followed by refreshConfig.
 * getColor reads the selected text layer, or the latest used background colour when no text layer
 * is selected. Its history is LayerListSettings at level 2, so accepting saves at level 1 and
 * cancelling restores the layer list.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * The colour panel for the background of the selected text, in the shape of
 * {@link ColorOptionTextForegroundToolPanel}.
 */
public class ColorOptionTextBackgroundToolPanel extends ColorOptionToolPanel {
    public static final String TOOL_ID = "imgly_tool_text_background_color";
    private LayerListSettings layerListSettings;
    private UiStateText uiStateText;
    private UiConfigText textConfig;

    public ColorOptionTextBackgroundToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        uiStateText = stateHandler.getStateModel(UiStateText.class);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        textConfig = stateHandler.getSettingsModel(UiConfigText.class);
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    public ArrayList<ColorItem> getColorList() {
        return textConfig.getTextBackgroundColorList();
    }

    @Override
    public void setColor(int color) {
        // The colour is stored even when no text layer is selected, so getColor can fall back to
        // it.
        uiStateText.setTextBackgroundColor(color);

        TextLayerSettings sticker = getSticker();
        if (sticker != null) {
            sticker.getStickerConfig().setBackgroundColor(color);
            // refreshConfig is called after the config has changed, so the layer picks up the new
            // background.
            sticker.refreshConfig();
        }
    }

    private TextLayerSettings getSticker() {
        LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
        // Any other layer type, or no selection, gives null.
        return selected instanceof TextLayerSettings ? (TextLayerSettings) selected : null;
    }

    @Override
    public int getColor() {
        TextLayerSettings sticker = getSticker();
        return sticker != null ? sticker.getStickerConfig().getBackgroundColor() : uiStateText.getLatestUsedTextBackgroundColor();
    }
}
