/*
 * Connects the shared colour list panel to the brush: its colours come from UiConfigBrush, and
 * getColor and setColor read and write the colour in BrushSettings directly, so a pick takes
 * effect at once.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * The brush colour list (with the pipette), opened from the brush panel's colour option.
 */
public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
    /**
     * This is the id BrushToolPanel passes to openSubTool when its colour option is tapped.
     */
    public static final String TOOL_ID = "imgly_tool_brush_color";

    private BrushSettings brushSettings;
    private UiConfigBrush uiConfig;

    public ColorOptionBrushToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
    }

    @Override
    public ArrayList<ColorItem> getColorList() {
        return uiConfig.getBrushColorList();
    }

    @Override
    public void setColor(int color) {
        // No selection check is needed, because there is always one brush settings model.
        brushSettings.setBrushColor(color);
    }

    @Override
    public int getColor() {
        return brushSettings.getBrushColor();
    }
}
