/*
 * Sets up the transform module in two steps. A static block registers the transform panel and its
 * title with UiState once per class load. The constructor then adds the default crop aspects to
 * the AssetConfig of the settings holder it is given, in list order, each ratio followed by its
 * flip.
 */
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
   * Registers the crop aspects that UiConfigAspect lists, free crop first.
   */
  public INIT(final SettingsHolderInterface settingsList) {
    ConfigMap<CropAspectAsset> aspects = settingsList.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class);
    aspects.add(CropAspectAsset.FREE_CROP);
    // Each aspect is an id, a width and a height (here 1:1) and false as its last argument. The
    // pairs 16:9/9:16, 4:3/3:4 and 3:2/2:3 each give the landscape ratio first.
    aspects.add(new CropAspectAsset("imgly_crop_1_1", 1, 1, false));
    aspects.add(new CropAspectAsset("imgly_crop_16_9", 16, 9, false));
    aspects.add(new CropAspectAsset("imgly_crop_9_16", 9, 16, false));
    aspects.add(new CropAspectAsset("imgly_crop_4_3", 4, 3, false));
    aspects.add(new CropAspectAsset("imgly_crop_3_4", 3, 4, false));
    aspects.add(new CropAspectAsset("imgly_crop_3_2", 3, 2, false));
    aspects.add(new CropAspectAsset("imgly_crop_2_3", 2, 3, false));
  }
}
