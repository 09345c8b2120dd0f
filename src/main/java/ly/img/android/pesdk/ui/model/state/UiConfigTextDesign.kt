/*
 * Holds the text-design tool's UI settings as values backed by ImglySettings: the quick-option
 * row, the selectable layouts, the text color palette, and the default color and layout. The lists
 * are delegated properties, and the setters replace their contents through set(...) on the
 * existing list instead of swapping the list object. defaultTextColor and defaultLayout fall back
 * to the palette or layout list when no default was set, then store what they chose, so later
 * reads return that stored value. CREATOR rebuilds an instance from a Parcel through the
 * nullable-parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A null parcel builds the default configuration; a non-null one, as CREATOR passes when
 * unparcelling, is handed to ImglySettings.
 */
class UiConfigTextDesign(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Default quick options in display order; the two SpaceFillItem entries sit between the
     * add/edit pair, the invert/bring-to-front pair and the undo/redo pair.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by Value(DataSourceArrayList<OptionItem>().apply {
        add(TextDesignQuickOption(TextDesignOptionToolPanel.OPTION_ADD))
        add(TextDesignQuickOption(TextDesignOptionToolPanel.OPTION_EDIT))
        add(SpaceFillItem(1))
        add(TextDesignInvertOption(TextDesignOptionToolPanel.OPTION_INVERT))
        add(ToggleOption(TextDesignOptionToolPanel.OPTION_TO_FRONT, R.string.pesdk_textDesign_button_bringToFront, R.drawable.imgly_icon_to_front))
        add(SpaceFillItem(1))
        add(HistoryOption(TextDesignOptionToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo, false))
        add(HistoryOption(TextDesignOptionToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo, false))
    }, RevertStrategy.PRIMITIVE, true)

    /**
     * Layouts offered to the user; each item pairs a layout class's ID with a name string and a
     * preview icon. The first entry, blocks, is what defaultLayout falls back to when no default
     * id is set.
     */
    val textDesignList: DataSourceIdItemList<TextDesignItem> by Value(DataSourceIdItemList<TextDesignItem>().apply {
        add(TextDesignItem(TextDesignBlocks.ID, R.string.pesdk_textDesign_asset_blocks, ImageSource.create(R.drawable.imgly_icon_text_design_blocks)))
        add(TextDesignItem(TextDesignRotated.ID, R.string.pesdk_textDesign_asset_rotated, ImageSource.create(R.drawable.imgly_icon_text_design_rotated)))
        add(TextDesignItem(TextDesignBlocksLight.ID, R.string.pesdk_textDesign_asset_blocksLight, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)))
        add(TextDesignItem(TextDesignEqualWidth.ID, R.string.pesdk_textDesign_asset_equalWidth, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)))
        add(TextDesignItem(TextDesignMasked.ID, R.string.pesdk_textDesign_asset_masked, ImageSource.create(R.drawable.imgly_icon_text_design_masked)))
        add(TextDesignItem(TextDesignCelebrate.ID, R.string.pesdk_textDesign_asset_celebrate, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)))
        add(TextDesignItem(TextDesignSunshine.ID, R.string.pesdk_textDesign_asset_sunshine, ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)))
        add(TextDesignItem(TextDesignMaskedBadge.ID, R.string.pesdk_textDesign_asset_maskedBadge, ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)))
        add(TextDesignItem(TextDesignBlocksCondensed.ID, R.string.pesdk_textDesign_asset_blocksCondensed, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)))
        add(TextDesignItem(TextDesignCelebrateSimple.ID, R.string.pesdk_textDesign_asset_celebrateSimple, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)))
        add(TextDesignItem(TextDesignEqualWidthFat.ID, R.string.pesdk_textDesign_asset_equalWidthFat, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)))
        add(TextDesignItem(TextDesignWatercolor.ID, R.string.pesdk_textDesign_asset_watercolor, ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)))
        add(TextDesignItem(TextDesignParticles.ID, R.string.pesdk_textDesign_asset_particles, ImageSource.create(R.drawable.imgly_icon_text_design_particles)))
        add(TextDesignItem(TextDesignMaskedSpeechBubble.ID, R.string.pesdk_textDesign_asset_maskedSpeechBubble, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)))
        add(TextDesignItem(TextDesignMaskedSpeechBubbleComic.ID, R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)))
        add(TextDesignItem(TextDesignMultiline.ID, R.string.pesdk_textDesign_asset_multiline, ImageSource.create(R.drawable.imgly_icon_text_design_multiline)))
    }, RevertStrategy.PRIMITIVE, true)

    /**
     * Palette behind textColorList. The ARGB hex literals are Long values beyond Int range, so
     * toInt() wraps them, e.g. 0xFF000000 (4278190080) becomes -16777216. The first entry becomes
     * defaultTextColor unless it is a ColorPipetteItem or a default was set.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by Value(DataSourceArrayList<ColorItem>().apply {
        add(TextDesignColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(0xffffffff.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(0xff7d7d7d.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(0xFF000000.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xFF66CCFF.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(0xFF6686FF.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(0xFF8666FF.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(0xFFBD67E3.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(0xFFFF65CB.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_redColor, ColorAsset(0xFFE75050.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(0xFFF28855.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(0xfffecc66.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(0xFFFFF763.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(0xFFCBFF65.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(0xFF9CEF96.toInt())))
        add(TextDesignColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xFF54FFEA.toInt())))
    }, RevertStrategy.PRIMITIVE, true)

    /**
     * The getter returns the backing list itself, so mutating the result changes the stored
     * palette; the setter passes the items to that list's set(...) rather than reassigning the
     * property.
     */
    var textColorList: ArrayList<ColorItem>
        get() = colorListValue
        set(textColorList) = colorListValue.set(textColorList)

    /**
     * Vararg form; wraps the items in a list and hands them to the same set(...) the property
     * setter uses.
     */
    fun setTextColorList(vararg textColorList: ColorItem) { colorListValue.set(listOf(*textColorList)) }

    /**
     * textDesignList is a val, so both overloads change it only through set(...) on the existing
     * list; this one passes a null argument straight through to it.
     */
    fun setTextDesignList(textDesignList: ArrayList<TextDesignItem>?) { this.textDesignList.set(textDesignList) }
    fun setTextDesignList(vararg textDesignList: TextDesignItem) { this.textDesignList.set(listOf(*textDesignList)) }

    //region defaultTextColor
    private var defaultTextColorValue: Int? by Value<Int?>(null, RevertStrategy.PRIMITIVE, true)

    /**
     * Returns this so calls can be chained; an explicit color takes priority over anything derived
     * from the palette.
     */
    fun setDefaultTextColor(defaultColor: Int) = apply { defaultTextColorValue = defaultColor }

    val defaultTextColor: Int
        get() {
            // An explicit or earlier derived color wins, so palette changes after the first read
            // no longer affect the result.
            defaultTextColorValue?.let { return it }

            // Without an explicit default, an empty palette leaves nothing to fall back to, so
            // this throws rather than returning an arbitrary color.
            if (colorListValue.size <= 0) {
                throw RuntimeException("The UiConfigTextDesign.textColorList is empty, " +
                    "please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
            }

            // First item that is not a pipette; if there is none, the last item is used.
            var colorItem: ColorItem? = null
            // The break fires only on a non-pipette item. Example: for [pipette, white, gray] the
            // loop stops at white; for [pipette] alone it ends on the pipette.
            for (item in colorListValue) {
                colorItem = item
                if (colorItem !is ColorPipetteItem) break
            }

            // The non-null assertion holds because the size check guarantees at least one loop
            // pass; the chosen color is stored into defaultTextColorValue for later reads.
            return colorItem!!.data.color.also {
                defaultTextColorValue = it
            }
        }
    //endregion

    //region defaultLayoutId
    private var defaultLayoutIdValue: String? by Value<String?>(null, RevertStrategy.PRIMITIVE, true)

    /**
     * Accepts null, which clears the stored id so defaultLayout derives it again from
     * textDesignList on the next read.
     */
    fun setDefaultLayoutId(layoutId: String?) = apply { defaultLayoutIdValue = layoutId }

    val defaultLayout: String
        get() {
            // A stored id, whether set explicitly or saved by an earlier read, is returned without
            // checking that textDesignList contains it.
            defaultLayoutIdValue?.let { return it }

            // Without a stored id, an empty layout list leaves no id to choose, so this throws.
            if (textDesignList.size <= 0) {
                throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, " +
                    "please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
            }

            // Uses the first layout's id and stores it, e.g. the default list yields
            // TextDesignBlocks.ID.
            return textDesignList[0]!!.id.also {
                defaultLayoutIdValue = it
            }
        }
    //endregion

    override fun hasNonDefaults(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(source: Parcel): UiConfigTextDesign = UiConfigTextDesign(source)
            override fun newArray(size: Int): Array<UiConfigTextDesign?> = arrayOfNulls(size)
        }
    }
}
