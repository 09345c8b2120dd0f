/*
 * Registers the text module's five panels and their titles with UiState in a static initializer,
 * so they are added once per class load however many INIT instances are made. Each panel class is
 * keyed by its TOOL_ID in a PanelData, and a TitleData under the same id names it. The text input
 * and the text options share the text title, while the font panel and both colour panels take
 * their titles from the button strings.
 */
package ly.img.android.pesdk.ui.text;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

public final class INIT {
  // Registers the text input, the text options, the font panel and the two colour panels.
  static {
    UiState.addPanel(new PanelData(TextToolPanel.TOOL_ID, TextToolPanel.class));
    UiState.addTitle(new TitleData(TextToolPanel.TOOL_ID, R.string.pesdk_text_title_name));
    UiState.addPanel(new PanelData(TextOptionToolPanel.TOOL_ID, TextOptionToolPanel.class));
    UiState.addTitle(new TitleData(TextOptionToolPanel.TOOL_ID, R.string.pesdk_text_title_name));
    UiState.addPanel(new PanelData(TextFontOptionToolPanel.TOOL_ID, TextFontOptionToolPanel.class));
    UiState.addTitle(new TitleData(TextFontOptionToolPanel.TOOL_ID, R.string.pesdk_text_button_font));
    UiState.addPanel(new PanelData(ColorOptionTextForegroundToolPanel.TOOL_ID, ColorOptionTextForegroundToolPanel.class));
    UiState.addTitle(new TitleData(ColorOptionTextForegroundToolPanel.TOOL_ID, R.string.pesdk_text_button_color));
    // The background colour panel has its own title string, so the two text colour panels get
    // different titles, unlike the sticker module's two colour panels.
    UiState.addPanel(new PanelData(ColorOptionTextBackgroundToolPanel.TOOL_ID, ColorOptionTextBackgroundToolPanel.class));
    UiState.addTitle(new TitleData(ColorOptionTextBackgroundToolPanel.TOOL_ID, R.string.pesdk_text_button_backgroundColor));
  }

  /**
   * Empty on purpose: constructing it only forces the static registrations above to run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
