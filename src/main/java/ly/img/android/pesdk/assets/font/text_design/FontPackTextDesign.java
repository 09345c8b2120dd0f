/*
 * Builds the text design font pack as a new list of 17 font items, each pairing an id with a
 * display name. Every id here has a FontAsset registered by the INIT class of this package. That
 * class also registers five more ids that this list leaves out.
 */
package ly.img.android.pesdk.assets.font.text_design;

import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * This contains a list {@code getFontPack()} of all included fonts in the text design pack.
 */
public abstract class FontPackTextDesign {

    /**
     * @return returns a list of containing all included fonts
     */
    public static DataSourceIdItemList<FontItem> getFontPack() {
        DataSourceIdItemList<FontItem> fontList = new DataSourceIdItemList<FontItem>();

        fontList.add(new FontItem("imgly_font_abril_fatface_regular", "Abril Fatface Regular"));
        fontList.add(new FontItem("imgly_font_amberlight", "Amberlight"));
        fontList.add(new FontItem("imgly_font_bungee_inline", "Bungee Inline"));
        fontList.add(new FontItem("imgly_font_campton_bold", "Campton Bold"));
        fontList.add(new FontItem("imgly_font_galano_grotesque_bold", "Galano Grotesque Bold"));
        fontList.add(new FontItem("imgly_font_handycheera_regular", "Handycheera Regular"));
        // The item for imgly_font_wolesbro is labelled Wolesbro. INIT maps this id, and also
        // imgly_font_hello_sunshine and its italic variant, to the same file,
        // fonts/imgly_font_wolesbro.otf.
        fontList.add(new FontItem("imgly_font_wolesbro", "Wolesbro"));
        // In the same way, imgly_font_permanent_marker shares its file with the id
        // imgly_font_hello_sunshine_marker.
        fontList.add(new FontItem("imgly_font_permanent_marker", "Permanent Marker"));
        fontList.add(new FontItem("imgly_font_montserrat_light", "Montserrat Light"));
        fontList.add(new FontItem("imgly_font_ostrich_sans_heavy", "Ostrich Sans Heavy"));
        fontList.add(new FontItem("imgly_font_panton_black_caps", "Panton Black Caps"));
        fontList.add(new FontItem("imgly_font_panton_light_caps", "Panton Light Caps"));
        fontList.add(new FontItem("imgly_font_petit_formal_script", "Petit Formal Script"));
        // Here the id and the label differ in form: imgly_font_rasa_500 is shown as Rasa500.
        fontList.add(new FontItem("imgly_font_rasa_500", "Rasa500"));
        fontList.add(new FontItem("imgly_font_rasa_regular", "Rasa Regular"));
        fontList.add(new FontItem("imgly_font_summer_font_light", "Summer Font Light"));
        fontList.add(new FontItem("imgly_font_ultra", "Ultra"));

        return fontList;
    }

}
