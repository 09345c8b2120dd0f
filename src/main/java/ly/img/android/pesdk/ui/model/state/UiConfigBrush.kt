/*
 * Holds the brush tool's UI configuration as parcelable settings: the color palette, the size and
 * hardness bounds, and the quick-menu and option entries the brush panel shows. Each field is a
 * delegated value of ImglySettings, the constructor hands its parcel to that base class, and
 * CREATOR rebuilds instances through the same constructor. The init block fills the palette after
 * the field defaults are set up. getDefaultBrushColor resolves the default color from that palette
 * on first call and caches it, unless setDefaultBrushColor already supplied one. The setters
 * return this, so calls can be chained.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.brush.R
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.BrushOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The state ui asset and options for the Brush Tool
 */
class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The available colors in the brush panel
     */
    private var colorList by value(DataSourceArrayList<ColorItem>())

    /**
     * Explicitly set default color, null until set or first resolved from the [colorList]
     */
    private var defaultBrushColor by value<Int?>(null)

    /**
     * Brush maximum available hardness
     */
    var maximumHardness by value(1f)

    /**
     * Brush minimum available hardness
     */
    var minimumHardness by value(0.01f)

    /**
     * Brush maximum available size
     */
    var maximumSize by value(128 / 1024f)

    /**
     * Brush minimum available size
     */
    var minimumSize by value(0f)

    /**
     * Quick menu Options
     */
    val quickOptionList: DataSourceArrayList<OptionItem> by value(
        DataSourceArrayList<OptionItem>().apply {
            // The order here sets the quick menu's layout: delete, a fixed space of 48, a flexible
            // fill, bring to front, another fill, then undo and redo.
            this += QuickOptionItem(BrushToolPanel.OPTION_DELETE, R.string.pesdk_brush_button_delete, ImageSource.create(R.drawable.imgly_icon_delete))
            this += SpaceItem(48)
            this += SpaceFillItem(1)
            this += QuickOptionItem(BrushToolPanel.OPTION_BRING_TO_FRONT, R.string.pesdk_brush_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front))
            this += SpaceFillItem(1)
            this += HistoryOption(BrushToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo, false)
            this += HistoryOption(BrushToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo, false)
        }
    )

    /**
     * Options for the brush
     */
    val optionList: DataSourceArrayList<BrushOption> by value(
        DataSourceArrayList<BrushOption>().apply {
            // Color comes first, then size and hardness. This is the order in which the entries
            // are listed.
            this += BrushColorOption(BrushToolPanel.OPTION_COLOR, 0)
            this += BrushOption(BrushToolPanel.OPTION_SIZE, R.string.pesdk_brush_button_size, ImageSource.create(R.drawable.imgly_icon_option_align_resize))
            this += BrushOption(BrushToolPanel.OPTION_HARDNESS, R.string.pesdk_brush_button_hardness, ImageSource.create(R.drawable.imgly_icon_option_hardness))
        }
    )

    /**
     * The default maximumSize above works out to 128 / 1024 = 0.125.
     */
    init {
        // Brush colors
        colorList = DataSourceArrayList()
        // The pipette goes first. getDefaultBrushColor skips ColorPipetteItem entries, so with
        // this list its fallback picks the white entry on the next line.
        colorList.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
        colorList.add(ColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(0xFFFFFFFF.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(0xFF7D7D7D.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(0xFF000000.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xFF66CCFF.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(0xFF6686FF.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(0xFF8666FF.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(0xFFBD67E3.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(0xFFFF65CB.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_redColor, ColorAsset(0xFFE75050.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(0xFFF28855.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(0xFFFECC66.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(0xFFFFF763.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(0xFFCBFF65.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(0xFF9CEF96.toInt())))
        colorList.add(ColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xFF54FFEAL.toInt())))
    }

    /**
     * The available colors in the brush panel
     */
    val brushColorList: ArrayList<ColorItem>
        get() = colorList

    /**
     * Overwrite the current [brushColorList] Datasource with the given elements of the DataSourceArrayList
     */
    fun setBrushColorList(brushColorList: DataSourceArrayList<ColorItem>): UiConfigBrush {
        // Calls set on the existing colorList instead of assigning a new list, so brushColorList
        // keeps returning the same object.
        colorList.set(brushColorList)
        return this
    }

    /**
     * Overwrite the current [brushColorList] Datasource with the given elements
     */
    fun setBrushColorList(vararg brushColorList: ColorItem): UiConfigBrush {
        // Converts the varargs to a list so the replace-in-place path is the same as in the other
        // overload.
        colorList.set(listOf(*brushColorList))

        return this
    }

    /**
     * Set the default brush color
     */
    fun setDefaultBrushColor(defaultColor: Int): UiConfigBrush {
        // Once this is set, getDefaultBrushColor returns it directly and never looks at the
        // palette.
        defaultBrushColor = defaultColor
        return this
    }

    /**
     * Default color, if none is set the first non pipette color of the [brushColorList] is used and remembered
     */
    fun getDefaultBrushColor(): Int {
        // A null value means neither setDefaultBrushColor nor an earlier call has fixed the color
        // yet.
        if (defaultBrushColor == null) {
            // Fails fast on an empty palette, because there is nothing to fall back to.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // Takes the first entry that is not a pipette. A palette holding only pipette items
            // gives null here.
            val item = colorList.firstOrNull { it !is ColorPipetteItem }
            val data = item?.getData()
            // Only a resolved color is cached. When there is no usable entry or no data, nothing
            // is stored, so a later call tries the palette again.
            if (data != null) {
                val color = data.color
                defaultBrushColor = color
                return color
            }
            // Fallback when no non-pipette entry with data exists. It is returned uncached.
            return -1
        }

        // Non-null here, because the branch above handles the null case.
        return defaultBrushColor!!
    }

    /**
     * This settings object always reports that it has no changes.
     */
    override fun hasChanges(): Boolean = false

    companion object {
        /**
         * {@inheritDoc}
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            /**
             * {@inheritDoc}
             */
            override fun createFromParcel(source: Parcel): UiConfigBrush {
                // The parcel goes through the primary constructor, so ImglySettings restores the
                // delegated values from it.
                return UiConfigBrush(source)
            }

            /**
             * {@inheritDoc}
             */
            override fun newArray(size: Int): Array<UiConfigBrush?> {
                // Standard Parcelable array factory. The slots start as null.
                return arrayOfNulls(size)
            }

        }
    }
}
