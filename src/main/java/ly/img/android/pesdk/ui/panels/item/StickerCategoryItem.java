/*
 * A selectable category entry with a string id, a name resource and a thumbnail, owning a list of
 * ImageStickerItem entries. The list is parcelled after the base fields with writeTypedList and
 * read back into the same field with readTypedList and ImageStickerItem.CREATOR, so the two must
 * stay in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.sticker.R;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * A category of the sticker selection, holding its stickers.
 */
public class StickerCategoryItem extends AbstractIdItem {
    public static final Parcelable.Creator<StickerCategoryItem> CREATOR = new Parcelable.Creator<StickerCategoryItem>() {
        @Override
        public StickerCategoryItem createFromParcel(Parcel source) {
            return new StickerCategoryItem(source);
        }

        @Override
        public StickerCategoryItem[] newArray(int size) {
            return new StickerCategoryItem[size];
        }
    };

    /**
     * Starts empty and is returned by reference, so callers fill it through getStickerList; the
     * Parcel constructor fills it too.
     */
    private DataSourceIdItemList<ImageStickerItem> stickerList = new DataSourceIdItemList<>();

    public StickerCategoryItem(String id, int nameId, ImageSource thumbnailSource) {
        super(id, nameId, thumbnailSource);
    }

    public DataSourceIdItemList<ImageStickerItem> getStickerList() {
        return stickerList;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker_category;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each sticker is written by its own writeToParcel.
        dest.writeTypedList(stickerList);
    }

    protected StickerCategoryItem(Parcel in) {
        super(in);
        // The field initializer has already run, so the list exists to be filled.
        in.readTypedList(stickerList, ImageStickerItem.CREATOR);
    }
}
