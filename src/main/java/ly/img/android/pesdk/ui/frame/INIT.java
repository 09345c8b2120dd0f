/*
 * On first initialisation of the class, registers two frame panels with UiState, each tool id
 * paired with its panel class and a title string.
 */
package ly.img.android.pesdk.ui.frame;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class INIT {
  // Registers the frame options panel (the main menu's tool) and the frame replacement list.
  static {
    UiState.addPanel(new PanelData(FrameOptionToolPanel.TOOL_ID, FrameOptionToolPanel.class));
    UiState.addTitle(new TitleData(FrameOptionToolPanel.TOOL_ID, R.string.pesdk_frame_title_name));
    // Both tool ids get the same title string, so the title bar reads the same in either frame
    // panel.
    UiState.addPanel(new PanelData(FrameToolPanel.TOOL_ID, FrameToolPanel.class));
    UiState.addTitle(new TitleData(FrameToolPanel.TOOL_ID, R.string.pesdk_frame_title_name));
  }

  public INIT(final SettingsHolderInterface stateHandler) {}
}
