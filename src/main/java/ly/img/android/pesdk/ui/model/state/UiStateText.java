/*
 * Remembers the font, alignment and colors used most recently for text. A null field means no
 * value has been set yet. Each getLatest getter fills a null field from the matching UiConfigText
 * default and then keeps it. onBind must run before any getter reads a null field, because
 * uiConfigText stays null until then.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState {

    private String fontId;
    private UiConfigText uiConfigText;
    private Integer textColor;
    private Integer textBackgroundColor;
    private Paint.Align textAlignment;

    public UiStateText() {
        uiConfigText = null;
        fontId = null;
        textBackgroundColor = null;
        textColor = null;
        textAlignment = null;
    }

    @Override
    protected void onBind(StateHandler stateHandler) {
        // Caches the UiConfigText model, which the getLatest getters later use for defaults.
        this.uiConfigText = stateHandler.getStateModel(UiConfigText.class);
    }

    public String getLatestUsedFontId() {
        // The default is copied into the field on first use, so later changes to the UiConfigText
        // default do not affect this state until a setter resets the field to null.
        if (fontId == null) {
            fontId = uiConfigText.getDefaultFontId();
        }
        return fontId;
    }
    public Paint.Align getLatestTextAlignment() {
        if (textAlignment == null) {
            textAlignment = uiConfigText.getDefaultTextAlignment();
        }
        return textAlignment;
    }

    public UiStateText setTextAlignment(Paint.Align textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    public UiStateText setFontId(String fontId) {
        this.fontId = fontId;
        return this;
    }

    /**
     * Passing null clears the stored color, so the next read of getLatestUsedTextBackgroundColor
     * loads the configured default again.
     */
    public UiStateText setTextBackgroundColor(Integer textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
        return this;
    }

    public UiStateText setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * The stored Integer is unboxed to int on return.
     */
    public int getLatestUsedTextColor() {
        if (textColor == null) {
            textColor = uiConfigText.getDefaultTextColor();
        }
        return textColor;
    }

    public int getLatestUsedTextBackgroundColor() {
        if (textBackgroundColor == null) {
            textBackgroundColor = uiConfigText.getDefaultTextBackgroundColor();
        }
        return textBackgroundColor;
    }
}
