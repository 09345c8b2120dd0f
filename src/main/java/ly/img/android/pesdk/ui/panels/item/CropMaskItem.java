/*
 * A crop aspect item for the circle crop mask. Its constructor fixes the name to the circle mask
 * string resource, and it swaps in its own layout and CropMaskViewHolder. Selection, lazy naming
 * and parcelling are inherited from CropAspectItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.transform.R;
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;

/**
 * CropItem
 */
public class CropMaskItem extends CropAspectItem {
    /**
     * Needed so that unparcelling yields a CropMaskItem rather than its parent type. It reuses the
     * inherited parcel layout.
     */
    public static final Parcelable.Creator<CropMaskItem> CREATOR = new Parcelable.Creator<CropMaskItem>() {
        @Override
        public CropMaskItem createFromParcel(Parcel source) {
            return new CropMaskItem(source);
        }

        @Override
        public CropMaskItem[] newArray(int size) {
            return new CropMaskItem[size];
        }
    };

    public CropMaskItem(String id) {
        super(id, R.string.pesdk_transform_button_circleCropMask);
    }

    protected CropMaskItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_crop_mask;
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CropMaskViewHolder.class;
    }
}
