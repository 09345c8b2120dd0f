package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.TextStickerQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * UI config of the text sticker tool.
 * [optionList] holds the main option items and [quickOptionsList] the quick option items.
 * [UiConfigText.setTextColorList] change the foreground color options and
 * [UiConfigText.setTextBackgroundColorList] change the background options of the sticker.
 */
class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The main option list in the text sticker edit mode.
     */
    var optionList: DataSourceArrayList<OptionItem> by ValueImp(
            DataSourceArrayList<OptionItem>().also { list ->
                list.add(TextStickerOption(TextOptionToolPanel.OPTION_FONT))
                list.add(TextStickerColorOption(TextOptionToolPanel.OPTION_COLOR, 0))
                list.add(TextStickerColorOption(TextOptionToolPanel.OPTION_BACKGROUND_COLOR, 0))
                // Starts at CENTER, the same value as the default of defaultTextAlignmentValue.
                list.add(TextStickerAlignOption(TextOptionToolPanel.OPTION_ALIGN, Paint.Align.CENTER))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )

    /**
     * The option list shown in the quick option bar in the text sticker edit mode.
     */
    var quickOptionsList: DataSourceArrayList<OptionItem> by ValueImp(
            DataSourceArrayList<OptionItem>().also { list ->
                list.add(TextStickerQuickOption(TextOptionToolPanel.OPTION_ADD))
                list.add(TextStickerQuickOption(TextOptionToolPanel.OPTION_EDIT))
                // The two space fill items separate the quick options, the bring-to-front toggle
                // and the history buttons.
                list.add(SpaceFillItem(1))
                list.add(ToggleOption(TextOptionToolPanel.OPTION_TO_FRONT, R.string.pesdk_text_button_bringToFront, R.drawable.imgly_icon_to_front))
                list.add(SpaceFillItem(1))
                list.add(HistoryOption(TextOptionToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo, false))
                list.add(HistoryOption(TextOptionToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo, false))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )

    /**
     * The registered fonts.
     * @see setFontList
     */
    var fontList: DataSourceIdItemList<FontItem> by ValueImp(
            DataSourceIdItemList<FontItem>().also { list ->
                list.addCallback(object : DataSourceArrayList.Callback {
                    override fun listInvalid(data: List<*>) = update(data as DataSourceIdItemList<FontItem>)
                    override fun listItemChanged(data: List<*>, itemIndex: Int) = update(data as DataSourceIdItemList<FontItem>)
                    override fun listItemAdded(data: List<*>, itemIndex: Int) = update(data as DataSourceIdItemList<FontItem>)
                    override fun listItemsAdded(data: List<*>, fromIndex: Int, toIndex: Int) = update(data as DataSourceIdItemList<FontItem>)

                    // Nothing is done before removal, because the preview is rebuilt once the
                    // removal has finished.
                    override fun beforeListItemRemoved(data: List<*>, itemIndex: Int) {}
                    override fun beforeListItemsRemoved(data: List<*>, fromIndex: Int, toIndex: Int) {}
                    override fun listItemRemoved(data: List<*>, itemIndex: Int) = update(data as DataSourceIdItemList<FontItem>)
                    override fun listItemsRemoved(data: List<*>, fromIndex: Int, toIndex: Int) = update(data as DataSourceIdItemList<FontItem>)

                    // The preview list is rebuilt from the whole font list on every change, so its
                    // contents and order always mirror fontList.
                    private fun update(data: DataSourceIdItemList<FontItem>) {
                        fontPreviewList.apply {
                            clear()
                            convertToFontPreviewItemList(data, this)
                        }
                    }
                })
            },
            DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )
        /**
         * The setter is private, so the list instance that carries the preview callback is never
         * replaced. setFontList fills this same instance instead.
         */
        private set

    /**
     * The preview font list will be updated whenever the fontList changes.
     */
    var fontPreviewList: DataSourceIdItemList<FontPreviewItem> by ValueImp(
            DataSourceIdItemList<FontPreviewItem>(),
            DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )
        /**
         * Filled only by the fontList callback, so it is empty until fontList is changed.
         */
        private set

    /**
     * The list of all selectable colors for text
     * @see setTextColorList
     */
    var textColorList: DataSourceArrayList<ColorItem> by ValueImp(
            DataSourceArrayList<ColorItem>().also { list ->
                list.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
                // The first entry after the pipette, so it is the derived default text color.
                list.add(ColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(0xFFFFFFFF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(0xFF7D7D7D.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(0xFF000000.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xFF66CCFF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(0xFF6686FF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(0xFF8666FF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(0xFFBD67E3.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(0xFFFF65CB.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_redColor, ColorAsset(0xFFE75050.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(0xFFF28855.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(0xFFFECC66.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(0xFFFFF763.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(0xFFCBFF65.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(0xFF9CEF96.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )
        private set
    /**
     * The list of all selectable colors for text background
     * @see setTextBackgroundColorList
     */
    var textBackgroundColorList: DataSourceArrayList<ColorItem> by ValueImp(
            DataSourceArrayList<ColorItem>().also { list ->
                list.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
                // Only the background list has a transparent entry. Once this list is replaced,
                // transparent backgrounds are only selectable if the new list contains one.
                list.add(ColorItem(R.string.pesdk_common_title_transparentColor, ColorAsset(0x00000000)))
                list.add(ColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(0xFFFFFFFF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(0xFF7D7D7D.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(0xFF000000.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xFF66CCFF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(0xFF6686FF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(0xFF8666FF.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(0xFFBD67E3.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(0xFFFF65CB.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_redColor, ColorAsset(0xFFE75050.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(0xFFF28855.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(0xFFFECC66.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(0xFFFFF763.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(0xFFCBFF65.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(0xFF9CEF96.toInt())))
                list.add(ColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>()
    )
        private set

    /**
     * A null value means no default has been chosen yet. The getters derive one from the color
     * lists and store it.
     */
    private var defaultTextColorRaw: Int? by ValueImp(null as Int?, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var defaultTextBackgroundColor: Int? by ValueImp(null as Int?, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * A null value means the default font is taken from fontList on first read.
     */
    private var defaultFontIdValue: String? by ValueImp(null as String?, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * Starts at CENTER, matching the alignment of the align option in optionList.
     */
    private var defaultTextAlignmentValue: Paint.Align by ValueImp(Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * Set the [fontList] to the given list.
     */
    fun setFontList(fontList: ArrayList<FontItem>?) = this.also {
        this.fontList.set(fontList)
    }

    /**
     * Replace the [fontList] with the items of all given lists.
     */
    fun setFontList(vararg fontLists: ArrayList<FontItem>) = this.also {
        // Clears first, so calling this with no lists leaves fontList empty. getDefaultFontId then
        // throws unless a default id was set.
        fontList.clear()
        fontLists.forEach {
            fontList.addAll(it)
        }
    }

    /**
     * Convert FontItems to FontPreviewItems.
     * @param fontItems: list of FontItems.
     * @param fontPreviewItems: mutableList of FontPreviewItems to append converted items.
     * @return fontPreviewItems
     */
    private fun convertToFontPreviewItemList(fontItems: DataSourceIdItemList<FontItem>,
                                             fontPreviewItems: DataSourceIdItemList<FontPreviewItem>): DataSourceIdItemList<FontPreviewItem> {
        // Appends without clearing, so the caller must empty fontPreviewItems first if it wants a
        // rebuild instead of duplicates.
        for (fontItem in fontItems) {
            fontPreviewItems.add(FontPreviewItem(fontItem.id, fontItem.name))
        }
        return fontPreviewItems
    }

    /**
     * Set the [fontList] to the given items.
     */
    fun setFontList(vararg fontList: FontItem) = this.also {
        // The array is wrapped as a fixed-size list before being handed to set.
        this.fontList.set(Arrays.asList(*fontList))
    }


    /**
     * Set the text background color options.
     * The given list replaces the current list, so you need to add a [ColorItem] with a transparent
     * [ColorAsset] to get the possibility to set the background to transparent again.
     * To get the currently used list use [textBackgroundColorList] instead.
     * @see setDefaultTextBackgroundColor to set a different default background color
     * @see setDefaultTextColor to set a different default foreground color
     */
    fun setTextBackgroundColorList(textBackgroundColorList: ArrayList <ColorItem>?) = this.also {
        // Replaces the entries of the existing list instance rather than the property. A stored
        // default background color is not recomputed from the new list.
        this.textBackgroundColorList.set(textBackgroundColorList)
    }

    /**
     * Set more then one background color item.
     * @see setTextBackgroundColorList
     */
    fun setTextBackgroundColorList(vararg textBackgroundColorList: ColorItem) = this.also {
        this.textBackgroundColorList.set(Arrays.asList(*textBackgroundColorList))
    }

    /**
     * Set the text foreground color options.
     * The given list replaces the current list.
     * To get the currently used list use [textColorList] instead.
     * @see setDefaultTextColor to set a different default foreground color
     * @see setDefaultTextBackgroundColor to set a different default background color
     */
    fun setTextColorList(textColorList: ArrayList<ColorItem>?) = this.also {
        // Replaces the entries of the existing list instance. A default text color already derived
        // or set stays as it is.
        this.textColorList.set(textColorList)
    }

    /**
     * Set more then one  text color item.
     * @see setTextColorList
     */
    fun setTextColorList(vararg textColorList: ColorItem) = this.also {
        this.textColorList.set(Arrays.asList(*textColorList))
    }

    /**
     * Falls back to the first font's id and stores it, so later changes to fontList no longer move
     * the default once it has been read. Throws if no default was set and fontList is empty.
     */
    fun getDefaultFontId(): String {
        return defaultFontIdValue
                ?: (fontList.firstOrNull()?.id).also { defaultFontIdValue = it }
        ?: throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText.setDefaultFont(String id)")
    }


    /**
     * Overrides the fallback to the first entry of fontList.
     */
    fun setDefaultFontId(defaultFont: String) = this.also {
        defaultFontIdValue = defaultFont
    }

    /**
     * Overrides the color derived from textColorList.
     */
    fun setDefaultTextColor(defaultColor: Int) = this.also {
        defaultTextColorRaw = defaultColor
    }

    /**
     * Uses the color set through setDefaultTextColor if there is one. Otherwise it derives a color
     * from textColorList and stores it, so later list changes do not alter it. With the default
     * list, the pipette is skipped and white, 0xFFFFFFFF, is chosen.
     */
    fun getDefaultTextColor(): Int {
        return defaultTextColorRaw ?: run {
            if (textColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
            }
            // First non pipette item, or the last item if all of them are pipettes.
            var colorItem: ColorItem? = null
            for (item in textColorList) {
                colorItem = item
                if (colorItem !is ColorPipetteItem) break
            }
            // Cannot be null here, because the size check guarantees the loop ran at least once.
            colorItem!!.data.color.also {
                defaultTextColorRaw = it
            }
        }
    }

    /**
     * Overrides the color derived from textBackgroundColorList.
     */
    fun setDefaultTextBackgroundColor(defaultColor: Int) = this.also {
        defaultTextBackgroundColor = defaultColor
    }

    fun setDefaultTextAlignment(defaultAlignment: Paint.Align) = this.also {
        defaultTextAlignmentValue = defaultAlignment
    }

    /**
     * Same fallback rule as the text color. With the default list, the pipette is skipped and the
     * transparent item, 0x00000000, becomes the default background.
     */
    fun getDefaultTextBackgroundColor(): Int {
        return defaultTextBackgroundColor ?: run {
            if (textBackgroundColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
            }
            // First non pipette item, or the last item if all of them are pipettes.
            var colorItem: ColorItem? = null
            for (item in textBackgroundColorList) {
                colorItem = item
                if (colorItem !is ColorPipetteItem) break
            }
            // Cannot be null here, because the size check guarantees the loop ran at least once.
            colorItem!!.data.color.also {
                defaultTextBackgroundColor = it
            }
        }
    }

    /**
     * Has no fallback. The value is CENTER unless setDefaultTextAlignment was called.
     */
    fun getDefaultTextAlignment(): Paint.Align {
        return defaultTextAlignmentValue
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // Restores the settings through the parcel constructor passed to ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigText = UiConfigText(source)
            override fun newArray(size: Int): Array<UiConfigText?> = arrayOfNulls(size)
        }
    }

    override fun hasNonDefaults(): Boolean {
        return false
    }

}
