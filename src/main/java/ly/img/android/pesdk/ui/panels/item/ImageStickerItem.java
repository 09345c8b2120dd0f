/*
 * A sticker list entry with a string id, a name given as text or resource, and an image source as
 * thumbnail, shown with the sticker item layout. StickerCategoryItem holds these in its sticker
 * list and reads them back through this CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.sticker.R;

/**
 * A sticker in the sticker selection; its id is the id of its ImageStickerAsset.
 */
public class ImageStickerItem extends AbstractIdItem {
    /**
     * Used by StickerCategoryItem's Parcel constructor to restore its sticker list.
     */
    public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
        @Override
        public ImageStickerItem createFromParcel(Parcel source) {
            return new ImageStickerItem(source);
        }

        @Override
        public ImageStickerItem[] newArray(int size) {
            return new ImageStickerItem[size];
        }
    };

    public ImageStickerItem(String stickerId, String name, ImageSource imageSource) {
        super(stickerId, name, imageSource);
    }

    public ImageStickerItem(String stickerId, int nameId, ImageSource imageSource) {
        super(stickerId, nameId, imageSource);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written; the Parcel constructor reads nothing more.
        super.writeToParcel(dest, flags);
    }

    protected ImageStickerItem(Parcel in) {
        super(in);
    }
}
