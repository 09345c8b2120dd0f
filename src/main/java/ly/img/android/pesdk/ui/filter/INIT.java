/*
 * Adds the filter tool panel and its title to UiState's registries once, when the class is
 * initialized.
 */
package ly.img.android.pesdk.ui.filter;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;

public final class INIT {
  // Registers the filter tool panel and its title.
  static {
    UiState.addPanel(new PanelData("imgly_tool_filter", FilterToolPanel.class));
    UiState.addTitle(new TitleData("imgly_tool_filter", R.string.pesdk_filter_title_name));
  }

  /**
   * Empty body with an unused argument; creating an instance only forces the static block above to
   * run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
