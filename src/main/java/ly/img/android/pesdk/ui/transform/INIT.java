package ly.img.android.pesdk.ui.transform;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;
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
   * Constructing it runs the static registrations above; it puts the crop aspects that
   * UiConfigAspect lists into the session's AssetConfig, where the panel and TransformSettings
   * look them up by id.
   */
  public INIT(final SettingsHolderInterface stateHandler) {
    ConfigMap<CropAspectAsset> aspects = stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class);
    aspects.add(CropAspectAsset.FREE_CROP);
    int[][] ratios = {{1, 1}, {16, 9}, {9, 16}, {4, 3}, {3, 4}, {3, 2}, {2, 3}};
    for (int[] ratio : ratios) {
      aspects.add(new CropAspectAsset("imgly_crop_" + ratio[0] + "_" + ratio[1], ratio[0], ratio[1], false));
    }
  }
}
