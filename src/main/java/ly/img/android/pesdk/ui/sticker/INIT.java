/*
 * Registers the sticker module's panels with UiState when the class is first loaded. The static
 * block pairs each panel class with its TOOL_ID through PanelData and gives the same id a title
 * through TitleData. The sticker list and its options share one title, and the tint and ink colour
 * panels share the colour button text.
 */
package ly.img.android.pesdk.ui.sticker;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;

public final class INIT {
  // Registers the sticker selection, the sticker options and its two colour panels.
  static {
    // Each addPanel is followed by an addTitle with the same TOOL_ID, so every registered panel
    // has a title under its own key.
    UiState.addPanel(new PanelData(StickerToolPanel.TOOL_ID, StickerToolPanel.class));
    UiState.addTitle(new TitleData(StickerToolPanel.TOOL_ID, R.string.pesdk_sticker_title_name));
    UiState.addPanel(new PanelData(StickerOptionToolPanel.TOOL_ID, StickerOptionToolPanel.class));
    UiState.addTitle(new TitleData(StickerOptionToolPanel.TOOL_ID, R.string.pesdk_sticker_title_name));
    UiState.addPanel(new PanelData(ColorOptionStickerTintToolPanel.TOOL_ID, ColorOptionStickerTintToolPanel.class));
    UiState.addTitle(new TitleData(ColorOptionStickerTintToolPanel.TOOL_ID, R.string.pesdk_sticker_button_color));
    UiState.addPanel(new PanelData(ColorOptionStickerInkToolPanel.TOOL_ID, ColorOptionStickerInkToolPanel.class));
    UiState.addTitle(new TitleData(ColorOptionStickerInkToolPanel.TOOL_ID, R.string.pesdk_sticker_button_color));
  }

  /**
   * Empty on purpose: constructing it only forces the static registrations above to run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
