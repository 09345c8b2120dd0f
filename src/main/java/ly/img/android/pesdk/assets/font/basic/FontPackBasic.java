/*
 * Builds the basic font pack as a list of font items, each pairing an id with a display name. Each
 * id here has a matching FontAsset that the INIT class in this package registers with a file under
 * fonts/, so the two must be changed together. An id with no registered asset has no file behind
 * it here. A new list is built on every call, so each caller gets its own instance.
 */
package ly.img.android.pesdk.assets.font.basic;

import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * This contains a list <code>getFontPack()</code> of all included fonts in the basic pack.
 */
public abstract class FontPackBasic {


    /**
     * @return returns a list of containing all included fonts
     */
    public static DataSourceIdItemList<FontItem> getFontPack() {
        // A fresh list is made per call, and nothing is cached or shared between callers.
        DataSourceIdItemList<FontItem> fontList = new DataSourceIdItemList<FontItem>();

        // The first argument is the same id INIT registers, for example imgly_font_open_sans_bold,
        // which maps to fonts/imgly_font_open_sans_bold.ttf there; the second is the name shown
        // for the font.
        fontList.add(new FontItem("imgly_font_open_sans_bold", "Open Sans"));
        fontList.add(new FontItem("imgly_font_aleo_bold", "Aleo"));
        fontList.add(new FontItem("imgly_font_amaticsc", "Amaticsc"));
        fontList.add(new FontItem("imgly_font_bernier_regular", "BERNIER"));
        fontList.add(new FontItem("imgly_font_blogger_sans_light", "Blogger Sans"));
        fontList.add(new FontItem("imgly_font_cheque_regular", "Cheque"));
        fontList.add(new FontItem("imgly_font_compton_bold", "Compton"));
        fontList.add(new FontItem("imgly_font_fira_sans_regular", "Fira Sans"));
        fontList.add(new FontItem("imgly_font_gagalin_regular", "Gagalin"));
        fontList.add(new FontItem("imgly_font_hagin_caps_thin", "Hagin Caps"));
        fontList.add(new FontItem("imgly_font_intro_inline", "Intro Inline"));
        fontList.add(new FontItem("imgly_font_lobster", "Lobster"));
        fontList.add(new FontItem("imgly_font_nexa_script", "Nexa Script"));
        fontList.add(new FontItem("imgly_font_ostrich_sans_black", "OstrichSans-Black"));
        fontList.add(new FontItem("imgly_font_ostrich_sans_bold", "OstrichSans-Bold"));
        fontList.add(new FontItem("imgly_font_oswald_semi_bold", "Oswald-SemiBold"));
        fontList.add(new FontItem("imgly_font_panton_blackitalic_caps", "Panton-Black Italic Caps"));
        fontList.add(new FontItem("imgly_font_panton_lightitalic_caps", "Panton-Light Italic Caps"));
        fontList.add(new FontItem("imgly_font_perfograma", "Perfograma"));
        fontList.add(new FontItem("imgly_font_poppins", "Poppins"));
        fontList.add(new FontItem("imgly_font_static_bold", "Static"));
        fontList.add(new FontItem("imgly_font_summer_light", "Summer"));
        fontList.add(new FontItem("imgly_font_trash_hand", "Trash"));

        return fontList;
    }

}
