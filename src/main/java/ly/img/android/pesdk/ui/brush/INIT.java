/*
 * On first initialisation of the class, registers the brush tool and its colour sub-panel with
 * UiState, each tool id paired with a panel class and a title string.
 */
package ly.img.android.pesdk.ui.brush;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

public final class INIT {
  // Registers the brush panel, its colour panel and their titles.
  static {
    UiState.addPanel(new PanelData(BrushToolPanel.TOOL_ID, BrushToolPanel.class));
    UiState.addTitle(new TitleData(BrushToolPanel.TOOL_ID, R.string.pesdk_brush_title_name));
    // The colour panel has its own tool id, so it is registered separately and is titled with the
    // brush colour button's label.
    UiState.addPanel(new PanelData(ColorOptionBrushToolPanel.TOOL_ID, ColorOptionBrushToolPanel.class));
    UiState.addTitle(new TitleData(ColorOptionBrushToolPanel.TOOL_ID, R.string.pesdk_brush_button_color));
  }

  public INIT(final SettingsHolderInterface stateHandler) {}
}
