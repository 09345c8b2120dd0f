package ly.img.android.pesdk.backend.focus;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;

public final class INIT {
  // Registers the focus tool panel and its title; the focus module has no ui package of its own
  // among the modules the app runs.
  static {
    UiState.addPanel(new PanelData(FocusToolPanel.TOOL_ID, FocusToolPanel.class));
    UiState.addTitle(new TitleData(FocusToolPanel.TOOL_ID, R.string.pesdk_focus_title_name));
  }

  /**
   * Empty on purpose: constructing it only forces the static registrations above to run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
