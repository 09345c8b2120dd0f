/*
 * Keeps the text layout and colour last chosen in the text design tool. Each getter fills a null
 * field from UiConfigTextDesign on first read and keeps that value.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Remembers the last layout and colour chosen for a text design. A null field means nothing is
 * chosen yet, and the UiConfigTextDesign default is used.
 */
public class UiStateTextDesign extends ImglyState {

    private String layoutId;
    private Integer textColor;
    private UiConfigTextDesign uiConfigTextDesign;

    public UiStateTextDesign() {
        layoutId = null;
        textColor = null;
        uiConfigTextDesign = null;
    }

    @Override
    protected void onBind(StateHandler stateHandler) {
        // Both getters read this config when a field is null, so they rely on onBind having run
        // first.
        this.uiConfigTextDesign = stateHandler.getStateModel(UiConfigTextDesign.class);
    }

    public String getLatestUsedLayoutId() {
        if (layoutId == null) {
            layoutId = uiConfigTextDesign.getDefaultLayout();
        }
        return layoutId;
    }

    public UiStateTextDesign setLayoutId(String layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * After setTextColor(null), the next read returns the configured default colour again.
     */
    public int getLatestUsedTextColor() {
        if (textColor == null) {
            textColor = uiConfigTextDesign.getDefaultTextColor();
        }
        return textColor;
    }

    public UiStateTextDesign setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }
}
