/*
 * A crop list entry that stands for resetting the crop. It carries the fixed id
 * "imgly_crop_reset", the reset string and the reset icon, and keeps the layout and view holder of
 * CropAspectItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.transform.R;

/**
 * CropResetItem
 */
public class CropResetItem extends CropAspectItem {
    public static final Parcelable.Creator<CropResetItem> CREATOR = new Parcelable.Creator<CropResetItem>() {
        @Override
        public CropResetItem createFromParcel(Parcel source) {
            return new CropResetItem(source);
        }

        @Override
        public CropResetItem[] newArray(int size) {
            return new CropResetItem[size];
        }
    };

    public CropResetItem() {
        super("imgly_crop_reset", R.string.pesdk_transform_button_resetCrop, ImageSource.create(R.drawable.imgly_icon_reset));
    }

    /**
     * Returns false, unlike CropAspectItem and CropMaskItem, which both return true.
     */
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
        super.writeToParcel(dest, flags);
    }

    protected CropResetItem(Parcel in) {
        super(in);
    }
}
