package ly.img.android.pesdk.ui;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

public final class INIT {
  // Registers the main menu, the panel every tool stack starts with (UiStateMenu.onBind).
  static {
    UiState.addPanel(new PanelData(UiStateMenu.MAIN_TOOL_ID, MenuToolPanel.class));
  }

  /**
   * Empty on purpose: constructing it only forces the static registration above to run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
