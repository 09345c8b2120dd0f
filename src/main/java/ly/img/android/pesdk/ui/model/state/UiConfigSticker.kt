/*
 * Holds the sticker tool's UI configuration as parcelable settings: the sticker category lists,
 * the option rows and the color palette. Each list is a property delegated through ValueImp, with
 * a default list built at construction. CREATOR rebuilds an instance from a Parcel by passing it
 * to the ImglySettings constructor. Categories are read through stickerLists and replaced through
 * the setStickerLists overloads, which call set on the existing list instead of reassigning the
 * property. addToPersonalStickerList creates the personal category the first time it is needed and
 * then appends stickers to it.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.StickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.sticker.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A null parcel leaves the defaults below in place; a non-null parcel is handed to ImglySettings,
 * which is how CREATOR restores saved state.
 */
class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Kept private and exposed only through the read-only stickerLists, so callers can change its
     * contents but cannot swap the list object. It starts empty, so getStickerList returns null
     * until lists are set.
     */
    private var stickerListsValue: DataSourceIdItemList<AbstractIdItem> by ValueImp(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true
    )

    /**
     * Default entries for the sticker options row, kept in the order they are added; assigning a
     * new list replaces all of them at once.
     */
    var optionList: DataSourceArrayList<OptionItem> by ValueImp(
        DataSourceArrayList<OptionItem>().also {
            it.add(StickerOption(StickerOptionToolPanel.OPTION_REPLACE))
            it.add(StickerOption(StickerOptionToolPanel.OPTION_OPACITY))

            it.add(StickerColorOption(StickerOptionToolPanel.OPTION_COLOR_COLORIZED, 0))
            it.add(StickerColorOption(StickerOptionToolPanel.OPTION_COLOR_SOLID, 0))
            it.add(StickerOption(StickerOptionToolPanel.OPTION_BRIGHTNESS))
            it.add(StickerOption(StickerOptionToolPanel.OPTION_CONTRAST))
            it.add(StickerOption(StickerOptionToolPanel.OPTION_SATURATION))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true
    )

    /**
     * Default quick options: add and delete first, then flip and bring to front, then undo and
     * redo.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ValueImp(
        DataSourceArrayList<OptionItem>().also {
            it.add(QuickOptionItem(StickerOptionToolPanel.OPTION_ADD, R.string.pesdk_sticker_button_add, ImageSource.create(R.drawable.imgly_icon_add)))
            it.add(QuickOptionItem(StickerOptionToolPanel.OPTION_DELETE, R.string.pesdk_sticker_button_delete, ImageSource.create(R.drawable.imgly_icon_delete)))

            // The two SpaceFillItem entries split the quick options into those three groups.
            it.add(SpaceFillItem(1))
            it.add(QuickOptionItem(StickerOptionToolPanel.OPTION_FLIP_H, R.string.pesdk_sticker_button_flipH, ImageSource.create(R.drawable.imgly_icon_horizontal_flip)))
            it.add(ToggleOption(StickerOptionToolPanel.OPTION_TO_FRONT, R.string.pesdk_sticker_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front)))
            it.add(SpaceFillItem(1))
            it.add(HistoryOption(StickerOptionToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo, false))
            it.add(HistoryOption(StickerOptionToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true
    )

    val stickerLists: DataSourceIdItemList<AbstractIdItem>
        get() = stickerListsValue

    /**
     * Both overloads forward to set on the same backing list, so any observers of that list object
     * stay attached.
     */
    fun setStickerLists(stickerLists: List<AbstractIdItem>) {
        this.stickerLists.set(stickerLists)
    }

    fun setStickerLists(vararg stickerLists: AbstractIdItem) {
        this.stickerLists.set(stickerLists.toList())
    }

    /**
     * Looks up a top-level entry by id and returns null when no entry has that id.
     */
    fun getStickerList(id: String): AbstractIdItem? {
        return stickerLists.findById(id)
    }

    /**
     * The default palette is the pipette item followed by 16 fixed ColorItem entries.
     */
    var stickerColorList: DataSourceArrayList<ColorItem> by ValueImp(
        DataSourceArrayList<ColorItem>().also {
            it.add(ColorPipetteItem(R.string.pesdk_common_title_pipettableColor))
            it.add(ColorItem(R.string.pesdk_common_title_transparentColor, ColorAsset(Color.TRANSPARENT)))
            it.add(ColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(Color.WHITE)))
            it.add(ColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(Color.rgb(125, 125, 125))))
            it.add(ColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(Color.BLACK)))
            it.add(ColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(Color.rgb(102, 204, 255))))
            it.add(ColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(Color.rgb(102, 134, 255))))
            it.add(ColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(Color.rgb(134, 102, 255))))
            it.add(ColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(Color.rgb(189, 103, 227))))
            it.add(ColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(Color.rgb(255, 101, 203))))
            it.add(ColorItem(R.string.pesdk_common_title_redColor, ColorAsset(Color.rgb(231, 80, 80))))
            it.add(ColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(Color.rgb(242, 136, 85))))
            it.add(ColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(Color.rgb(254, 204, 102))))
            it.add(ColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(Color.rgb(255, 247, 99))))
            it.add(ColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(Color.rgb(203, 255, 101))))
            it.add(ColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(Color.rgb(156, 239, 150))))
            it.add(ColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(Color.rgb(84, 255, 234))))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true
    )
        /**
         * Because the setter is private, outside code replaces the palette only through
         * setStickerColorList, which changes the contents of the existing list.
         */
        private set


    fun setStickerColorList(vararg stickerColorList: ColorItem) {
        this.stickerColorList.set(stickerColorList.toList())
    }

    fun setStickerColorList(stickerColorList: ArrayList<ColorItem>) {
        this.stickerColorList.set(stickerColorList)
    }

    /**
     * On the first call the personal category is missing, so it is inserted at index 1 (second
     * place) using this sticker's thumbnail as its icon, then looked up again by id. Later calls
     * find that category and only append the sticker to it.
     */
    fun addToPersonalStickerList(imageStickerItem: ImageStickerItem) {
        var stickerCategoryItem = getStickerList(PERSONAL_STICKER_CATEGORY_ID) as StickerCategoryItem?
        if (stickerCategoryItem == null) {
            stickerLists.add(1,
                StickerCategoryItem(PERSONAL_STICKER_CATEGORY_ID, R.string.pesdk_sticker_category_name_custom, imageStickerItem.thumbnailSource)
            )
            stickerCategoryItem = getStickerList(PERSONAL_STICKER_CATEGORY_ID) as StickerCategoryItem?
        }
        // The non-null assertion relies on the lookup just above returning the category inserted
        // under PERSONAL_STICKER_CATEGORY_ID.
        stickerCategoryItem!!.stickerList.add(imageStickerItem)
    }

    /**
     * Returns false whatever the lists contain.
     */
    override fun hasChanges(): Boolean {
        return false
    }

    enum class Event {
    }

    companion object {

        /**
         * Shared id that addToPersonalStickerList uses both to look up and to create the personal
         * category.
         */
        const val PERSONAL_STICKER_CATEGORY_ID = "imgly_sticker_category_personal"

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)
            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // expects.
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}
