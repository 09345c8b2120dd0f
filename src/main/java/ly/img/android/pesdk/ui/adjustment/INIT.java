/*
 * On first initialisation of the class, registers the adjustment tool with UiState, so its tool id
 * maps to a panel class and a title string.
 */
package ly.img.android.pesdk.ui.adjustment;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

public final class INIT {
  // Registers the adjustment tool panel and its title under the panel's tool id.
  static {
    UiState.addPanel(new PanelData(AdjustmentToolPanel.TOOL_ID, AdjustmentToolPanel.class));
    UiState.addTitle(new TitleData(AdjustmentToolPanel.TOOL_ID, R.string.pesdk_adjustments_title_name));
  }

  /**
   * Empty; constructing an instance only triggers the static block above.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
