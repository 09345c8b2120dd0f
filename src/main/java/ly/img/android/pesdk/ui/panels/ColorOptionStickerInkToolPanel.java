package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The ink colour of the selected image sticker, opened from the sticker options; the tint panel's
 * list and history, on the ink colour.
 */
public class ColorOptionStickerInkToolPanel extends ColorOptionStickerTintToolPanel {
    public static final String TOOL_ID = "imgly_tool_sticker_ink_color";

    public ColorOptionStickerInkToolPanel(StateHandler stateHandler) {
        super(stateHandler);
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
