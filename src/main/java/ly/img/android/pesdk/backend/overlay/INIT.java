/*
 * Registers nine blend modes as BlendModeAsset entries in the asset map that AssetConfig keeps for
 * BlendModeAsset, using each mode's own id as the asset id.
 */
package ly.img.android.pesdk.backend.overlay;

import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

public class INIT {
    /**
     * All the work happens in the constructor: creating an INIT fills the map, and the instance
     * holds no state.
     */
    public INIT(SettingsHolderInterface settings) {

        // The map is fetched from the given settings, so the entries land in that holder's
        // AssetConfig.
        ConfigMap<BlendModeAsset> blendModeConfigs = settings.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class);
        blendModeConfigs.add(new BlendModeAsset(BlendMode.NORMAL.getId(), BlendMode.NORMAL));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.SCREEN.getId(), BlendMode.SCREEN));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.DARKEN.getId(), BlendMode.DARKEN));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.LIGHTEN.getId(), BlendMode.LIGHTEN));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.OVERLAY.getId(), BlendMode.OVERLAY));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.MULTIPLY.getId(), BlendMode.MULTIPLY));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.COLOR_BURN.getId(), BlendMode.COLOR_BURN));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.HARD_LIGHT.getId(), BlendMode.HARD_LIGHT));
        blendModeConfigs.add(new BlendModeAsset(BlendMode.SOFT_LIGHT.getId(), BlendMode.SOFT_LIGHT));
    }
}
