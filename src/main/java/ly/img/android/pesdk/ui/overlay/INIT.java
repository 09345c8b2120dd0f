/*
 * On first initialisation of the class, registers the overlay tool with UiState, pairing its tool
 * id with a panel class and a title string.
 */
package ly.img.android.pesdk.ui.overlay;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;

public final class INIT {
  // Registers the overlay panel and its title.
  static {
    UiState.addPanel(new PanelData(OverlayToolPanel.TOOL_ID, OverlayToolPanel.class));
    UiState.addTitle(new TitleData(OverlayToolPanel.TOOL_ID, R.string.pesdk_overlay_title_name));
  }

  /**
   * Empty; constructing an instance only triggers the static block above.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
