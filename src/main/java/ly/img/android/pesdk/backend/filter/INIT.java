package ly.img.android.pesdk.backend.filter;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

/**
 * Constructing this registers the "no filter" asset, so the filter list's none item finds it.
 */
public final class INIT {
    public INIT(SettingsHolderInterface settings) {
        settings.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(FilterAsset.NONE_FILER);
    }
}
