/*
 * Registers the text design pack's fonts when constructed. It reads the AssetConfig model from the
 * settings holder, takes its FontAsset map and adds 22 FontAssets, each an id plus a path under
 * fonts/. Seventeen ids match the items of FontPackTextDesign. Five more, the three hello_sunshine
 * ids and the two panton italic caps ids, are registered without a list item. Not every id equals
 * its file name, so three ids resolve to files that other ids also use. The constructor keeps no
 * state after it returns.
 */
package ly.img.android.pesdk.assets.font.text_design;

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
     *
     * @param settingsList current config to config the assets and resolver
     */
    public INIT(SettingsHolderInterface settingsList) {

        AssetConfig assetConfig = settingsList.getSettingsModel(AssetConfig.class);
        ConfigMap<FontAsset> fontMap = assetConfig.getAssetMap(FontAsset.class);

        // Paths are the fonts/ prefix joined to a file name; for example "fonts/" +
        // "imgly_font_ultra.ttf" gives "fonts/imgly_font_ultra.ttf".
        fontMap.add(new FontAsset("imgly_font_abril_fatface_regular", fontAssetsFolder + "imgly_font_abril_fatface_regular.ttf"));
        fontMap.add(new FontAsset("imgly_font_amberlight", fontAssetsFolder + "imgly_font_amberlight.otf"));
        fontMap.add(new FontAsset("imgly_font_bungee_inline", fontAssetsFolder + "imgly_font_bungee_inline.ttf"));
        fontMap.add(new FontAsset("imgly_font_campton_bold", fontAssetsFolder + "imgly_font_campton_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_galano_grotesque_bold", fontAssetsFolder + "imgly_font_galano_grotesque_bold.otf"));
        fontMap.add(new FontAsset("imgly_font_handycheera_regular", fontAssetsFolder + "imgly_font_handycheera_regular.otf"));
        // Here the id and the file name diverge. imgly_font_hello_sunshine and the italic id on
        // the next line both load imgly_font_wolesbro.otf, the same file registered under
        // imgly_font_wolesbro below, so changing or removing that file affects all three ids.
        fontMap.add(new FontAsset("imgly_font_hello_sunshine", fontAssetsFolder + "imgly_font_wolesbro.otf"));
        fontMap.add(new FontAsset("imgly_font_hello_sunshine_italic", fontAssetsFolder + "imgly_font_wolesbro.otf"));
        // imgly_font_hello_sunshine_marker reuses the Permanent Marker file, which is also
        // registered under imgly_font_permanent_marker at the end.
        fontMap.add(new FontAsset("imgly_font_hello_sunshine_marker", fontAssetsFolder + "imgly_font_permanent_marker.ttf"));
        fontMap.add(new FontAsset("imgly_font_montserrat_light", fontAssetsFolder + "imgly_font_montserrat_light.otf"));
        fontMap.add(new FontAsset("imgly_font_ostrich_sans_heavy", fontAssetsFolder + "imgly_font_ostrich_sans_heavy.otf"));
        fontMap.add(new FontAsset("imgly_font_panton_black_caps", fontAssetsFolder + "imgly_font_panton_black_caps.otf"));
        fontMap.add(new FontAsset("imgly_font_panton_light_caps", fontAssetsFolder + "imgly_font_panton_light_caps.otf"));
        // These two italic caps ids have no item in FontPackTextDesign. They put an underscore
        // between black or light and italic, unlike the basic pack's panton_blackitalic_caps ids,
        // so they are distinct entries.
        fontMap.add(new FontAsset("imgly_font_panton_black_italic_caps", fontAssetsFolder + "imgly_font_panton_black_italic_caps.otf"));
        fontMap.add(new FontAsset("imgly_font_panton_light_italic_caps", fontAssetsFolder + "imgly_font_panton_light_italic_caps.otf"));
        fontMap.add(new FontAsset("imgly_font_petit_formal_script", fontAssetsFolder + "imgly_font_petit_formal_script.ttf"));
        fontMap.add(new FontAsset("imgly_font_rasa_500", fontAssetsFolder + "imgly_font_rasa_500.ttf"));
        fontMap.add(new FontAsset("imgly_font_rasa_regular", fontAssetsFolder + "imgly_font_rasa_regular.ttf"));
        fontMap.add(new FontAsset("imgly_font_summer_font_light", fontAssetsFolder + "imgly_font_summer_font_light.otf"));
        fontMap.add(new FontAsset("imgly_font_ultra", fontAssetsFolder + "imgly_font_ultra.ttf"));
        fontMap.add(new FontAsset("imgly_font_wolesbro", fontAssetsFolder + "imgly_font_wolesbro.otf"));
        fontMap.add(new FontAsset("imgly_font_permanent_marker", fontAssetsFolder + "imgly_font_permanent_marker.ttf"));

    }

}
