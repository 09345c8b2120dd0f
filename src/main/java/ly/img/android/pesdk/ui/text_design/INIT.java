/*
 * Hands UiState a panel entry and a title entry for both text design panels, each keyed by that
 * panel's TOOL_ID, once when the class is initialised.
 */
package ly.img.android.pesdk.ui.text_design;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;

public final class INIT {
  // Registers the text design input and the text design options.
  static {
    UiState.addPanel(new PanelData(TextDesignToolPanel.TOOL_ID, TextDesignToolPanel.class));
    UiState.addTitle(new TitleData(TextDesignToolPanel.TOOL_ID, R.string.pesdk_textDesign_title_name));
    UiState.addPanel(new PanelData(TextDesignOptionToolPanel.TOOL_ID, TextDesignOptionToolPanel.class));
    // The options panel uses the same title string as the input panel.
    UiState.addTitle(new TitleData(TextDesignOptionToolPanel.TOOL_ID, R.string.pesdk_textDesign_title_name));
  }

  /**
   * Does nothing itself; creating an instance first initialises the class, which runs the static
   * block.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
