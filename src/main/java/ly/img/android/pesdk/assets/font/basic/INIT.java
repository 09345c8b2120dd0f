/*
 * Registers the basic pack's font files with the asset configuration when the class is
 * constructed. It fetches the AssetConfig model from the given settings holder, takes its
 * FontAsset map and adds one FontAsset per font. Each asset pairs an id with a path built from the
 * fonts/ prefix and a file name equal to the id plus .ttf or .otf. The 23 ids are the same ones
 * FontPackBasic lists, so a font added in one place needs an entry in the other. All the work
 * happens in the constructor, and the instance keeps no state afterwards.
 */
package ly.img.android.pesdk.assets.font.basic;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Intern class for config the assets and resolver
 */
public final class INIT {

    /**
     * The Folder where all font assets can be found.
     */
    private static final String fontAssetsFolder = "fonts/";

    /**
     * @param settingsList current config to config the assets and resolver.
     */
    public INIT(SettingsHolderInterface settingsList) {

        // Only the FontAsset map of AssetConfig is touched here; no other asset type is changed by
        // this class.
        ConfigMap<FontAsset> fontMap = settingsList
                .getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class);

        // Path example: fontAssetsFolder + "imgly_font_open_sans_bold.ttf" yields
        // "fonts/imgly_font_open_sans_bold.ttf". The extension varies per font and must match the
        // real file: .ttf here, .otf for Aleo on the next line.
        fontMap.add(new FontAsset("imgly_font_open_sans_bold", fontAssetsFolder + "imgly_font_open_sans_bold.ttf"));
        fontMap.add(new FontAsset("imgly_font_aleo_bold", fontAssetsFolder + "imgly_font_aleo_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_amaticsc", fontAssetsFolder + "imgly_font_amaticsc.ttf"));
        fontMap.add(new FontAsset("imgly_font_bernier_regular", fontAssetsFolder + "imgly_font_bernier_regular.otf"));
        fontMap.add(new FontAsset("imgly_font_blogger_sans_light", fontAssetsFolder + "imgly_font_blogger_sans_light.otf"));
        fontMap.add(new FontAsset("imgly_font_cheque_regular", fontAssetsFolder + "imgly_font_cheque_regular.otf"));
        fontMap.add(new FontAsset("imgly_font_compton_bold", fontAssetsFolder + "imgly_font_compton_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_fira_sans_regular", fontAssetsFolder + "imgly_font_fira_sans_regular.ttf"));
        fontMap.add(new FontAsset("imgly_font_gagalin_regular", fontAssetsFolder + "imgly_font_gagalin_regular.otf"));
        fontMap.add(new FontAsset("imgly_font_hagin_caps_thin", fontAssetsFolder + "imgly_font_hagin_caps_thin.otf"));
        fontMap.add(new FontAsset("imgly_font_intro_inline", fontAssetsFolder + "imgly_font_intro_inline.otf"));
        fontMap.add(new FontAsset("imgly_font_lobster", fontAssetsFolder + "imgly_font_lobster.otf"));
        fontMap.add(new FontAsset("imgly_font_nexa_script", fontAssetsFolder + "imgly_font_nexa_script.otf"));
        // The two Ostrich Sans ids differ only in their weight suffix and point to separate files,
        // so each needs its own entry.
        fontMap.add(new FontAsset("imgly_font_ostrich_sans_black", fontAssetsFolder + "imgly_font_ostrich_sans_black.otf"));
        fontMap.add(new FontAsset("imgly_font_ostrich_sans_bold", fontAssetsFolder + "imgly_font_ostrich_sans_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_oswald_semi_bold", fontAssetsFolder + "imgly_font_oswald_semi_bold.ttf"));
        fontMap.add(new FontAsset("imgly_font_panton_blackitalic_caps", fontAssetsFolder + "imgly_font_panton_blackitalic_caps.otf"));
        fontMap.add(new FontAsset("imgly_font_panton_lightitalic_caps", fontAssetsFolder + "imgly_font_panton_lightitalic_caps.otf"));
        fontMap.add(new FontAsset("imgly_font_perfograma", fontAssetsFolder + "imgly_font_perfograma.otf"));
        fontMap.add(new FontAsset("imgly_font_poppins", fontAssetsFolder + "imgly_font_poppins.ttf"));
        fontMap.add(new FontAsset("imgly_font_static_bold", fontAssetsFolder + "imgly_font_static_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_summer_light", fontAssetsFolder + "imgly_font_summer_light.otf"));
        fontMap.add(new FontAsset("imgly_font_trash_hand", fontAssetsFolder + "imgly_font_trash_hand.ttf"));

    }
}
