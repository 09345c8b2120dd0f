/*
 * A selectable filter list entry drawn by ImageFilterViewHolder with the filter item layout. It
 * adds no fields, so its parcel form and equality are those of AbstractIdItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.filter.R;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * A filter in the filter list; its id names the FilterAsset it stands for.
 */
public class FilterItem extends AbstractIdItem {
    /**
     * Android uses this to rebuild the item from a Parcel; it calls the protected constructor.
     */
    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel source) {
            return new FilterItem(source);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    public FilterItem(String id, int nameRes) {
        super(id, nameRes);
    }

    public FilterItem(String id, String name) {
        super(id, name);
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return ImageFilterViewHolder.class;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_filter;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * No file descriptors are held, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads only what AbstractIdItem wrote, since this class writes nothing more.
     */
    protected FilterItem(Parcel in) {
        super(in);
    }
}
