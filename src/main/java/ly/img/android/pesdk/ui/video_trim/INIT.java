/*
 * Gives UiState the trim panel's class and title, both keyed by its TOOL_ID, once when the class
 * is initialised.
 */
package ly.img.android.pesdk.ui.video_trim;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;

public final class INIT {
  // Registers the trim panel (the main menu's trim tool) and its title.
  static {
    UiState.addPanel(new PanelData(VideoTrimToolPanel.TOOL_ID, VideoTrimToolPanel.class));
    UiState.addTitle(new TitleData(VideoTrimToolPanel.TOOL_ID, R.string.vesdk_video_trim_title_name));
  }

  /**
   * Empty; creating an instance only initialises the class, running the static block.
   */
  public INIT(final SettingsHolderInterface stateHandler) {}
}
