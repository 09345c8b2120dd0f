/*
 * Connects a text input field to the layer list. On attach it reads the selected layer; if that is
 * a text layer, it preloads the layer's text and opens the soft keyboard. On detach it hides the
 * keyboard and, unless changes are reverted, hands the trimmed input to onTextChanged. The layer
 * held in currentTextSettings is chosen once per attach and decides whether detaching edits,
 * removes or adds a layer. Only LayerListSettings is returned as history settings.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.text.R;

/**
 * The panel to type a text. With a text layer selected it edits that layer's text; otherwise the
 * typed text becomes a new text layer with the last used font, alignment and colours.
 */
public class TextToolPanel extends AbstractToolPanel {
    public static final String TOOL_ID = "imgly_tool_text";
    private static final int LAYOUT = R.layout.imgly_panel_tool_text;

    private EditText editText;
    /**
     * Set in onAttached to the selected layer when it is a text layer, else null; null means the
     * input will become a new layer rather than edit one.
     */
    private TextLayerSettings currentTextSettings;
    /**
     * Fetched once in the constructor; the same LayerListSettings instance is read on attach and
     * changed on detach.
     */
    private final LayerListSettings layerSettings;

    public TextToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerSettings = stateHandler.getSettingsModel(LayerListSettings.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        editText = view.findViewById(R.id.textInputField);

        LayerListSettings.LayerSettings selected = layerSettings.getSelected();
        // Any other selected layer type, or no selection at all, leaves this null, so the panel
        // starts with an empty field and will create a layer.
        currentTextSettings = selected instanceof TextLayerSettings ? (TextLayerSettings) selected : null;
        if (currentTextSettings != null) {
            editText.setText(currentTextSettings.getStickerConfig().getText());
            // Puts the cursor after the preloaded text, e.g. "Hello" puts it at index 5, so typing
            // continues at the end.
            editText.setSelection(editText.getText().length());
        }
        // Called after editText is assigned, since switchKeyboardVisibility dereferences it.
        switchKeyboardVisibility(true);
    }

    @Override
    protected int onBeforeDetach(View view, boolean revertChanges) {
        // The keyboard is hidden even when changes are reverted.
        switchKeyboardVisibility(false);
        // With revertChanges the typed text is dropped and no layer is added, edited or removed.
        if (!revertChanges && editText != null) {
            // Trimming makes input of only spaces count as empty, so "   " removes an edited
            // layer, and " Hi " is stored as "Hi".
            onTextChanged(editText.getText().toString().trim());
        }
        return super.onBeforeDetach(view, revertChanges);
    }

    @Override
    protected void onDetached() {
    }

    private void switchKeyboardVisibility(boolean visible) {
        // The manager comes from the app-wide system services, not from the panel's Context.
        InputMethodManager imm = (InputMethodManager) PESDK.getAppSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // The field is focused first so the keyboard has a target view.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Non-empty text creates or updates the layer. Empty text removes an edited layer, and no
     * layer is made of it.
     */
    private void onTextChanged(String text) {
        if (!text.isEmpty()) {
            if (currentTextSettings == null) {
                UiStateText uiStateText = getStateHandler().getStateModel(UiStateText.class);
                AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
                // The font is looked up in AssetConfig by the last used font id kept in
                // UiStateText.
                FontAsset font = assetConfig.requireAssetById(FontAsset.class, uiStateText.getLatestUsedFontId());
                TextStickerConfig config = new TextStickerConfig(
                        text,
                        uiStateText.getLatestTextAlignment(),
                        font,
                        uiStateText.getLatestUsedTextColor(),
                        uiStateText.getLatestUsedTextBackgroundColor()
                );
                // The new layer is added and selected in one call.
                layerSettings.addAndSelectLayer(new TextLayerSettings(config));
            } else {
                currentTextSettings.getStickerConfig().setText(text);
                // The existing config is changed in place, then refreshConfig is called on the
                // layer, and the layer is selected again.
                currentTextSettings.refreshConfig();
                layerSettings.setSelected(currentTextSettings);
            }
        } else if (currentTextSettings != null) {
            // Reached only for an edited layer whose text was cleared; empty input with no edited
            // layer changes nothing.
            layerSettings.removeLayer(currentTextSettings);
        }
    }
}
