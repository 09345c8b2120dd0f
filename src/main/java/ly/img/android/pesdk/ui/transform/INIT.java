package ly.img.android.pesdk.ui.transform;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

public final class INIT {
  // Registers the transform tool panel and its title under the tool id the main menu opens.
  static {
    UiState.addPanel(new PanelData(TransformToolPanel.TOOL_ID, TransformToolPanel.class));
    UiState.addTitle(new TitleData(TransformToolPanel.TOOL_ID, R.string.pesdk_transform_title_name));
  }

  /**
   * Empty on purpose: constructing it only forces the static registrations above to run.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
