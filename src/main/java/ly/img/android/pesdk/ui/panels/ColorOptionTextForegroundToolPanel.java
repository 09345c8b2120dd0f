/*
 * Keeps the color panel tied to the text color of the selected text layer and falls back to the
 * text UI state when no text layer is selected. getColor and setColor both go through getSticker,
 * so a selected layer of another type counts as no selection. Every write goes to the UI text
 * state first, then to the layer's config if there is a text layer.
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
 * A {@link ColorOptionToolPanel} implementation that manages UI-Flow and
 * View-builds for text-foreground color changing
 */
public class ColorOptionTextForegroundToolPanel extends ColorOptionToolPanel {
    public static final String TOOL_ID = "imgly_tool_text_foreground_color";
    private LayerListSettings layerListSettings;
    private UiStateText uiStateText;
    private UiConfigText textConfig;

    public ColorOptionTextForegroundToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        uiStateText = stateHandler.getStateModel(UiStateText.class);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        textConfig = stateHandler.getSettingsModel(UiConfigText.class);
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Color changes land in the selected layer's config, so the layer list is what history has
        // to snapshot for undo.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    public ArrayList<ColorItem> getColorList() {
        return textConfig.getTextColorList();
    }

    @Override
    public void setColor(int color) {
        // This write happens on every call, whether or not a text layer is selected.
        uiStateText.setTextColor(color);

        TextLayerSettings sticker = getSticker();
        if (sticker != null) {
            // The layer's config is changed in place, then refreshConfig is called on the layer
            // after the change.
            sticker.getStickerConfig().setColor(color);
            sticker.refreshConfig();
        }
    }

    /**
     * Returns the selected layer only when it is a text layer, and null when nothing is selected
     * or the selection is some other layer type.
     */
    private TextLayerSettings getSticker() {
        LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
        if (selected instanceof TextLayerSettings) {
            return (TextLayerSettings) selected;
        }
        return null;
    }

    @Override
    public int getColor() {
        TextLayerSettings sticker = getSticker();
        if (sticker != null) {
            return sticker.getStickerConfig().getColor();
        }
        // With no text layer selected this is the text color stored in the UI text state, and the
        // panel starts from that value as its current color.
        return uiStateText.getLatestUsedTextColor();
    }
}
