/*
 * A selectable overlay list entry with a string id, a name given as text or resource, and an image
 * as thumbnail, drawn by OverlayViewHolder with the overlay item layout. Equality and parcel data
 * come from AbstractIdItem; this class adds no fields, so its Parcel constructor reads only the
 * base data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

/**
 * An overlay in the overlay list; its id is the id of its OverlayAsset.
 */
public class OverlayItem extends AbstractIdItem {
    /**
     * Android uses this to rebuild overlay items from a Parcel.
     */
    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel source) {
            return new OverlayItem(source);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    /**
     * This and the next constructor differ only in whether the name is a literal or a string
     * resource.
     */
    public OverlayItem(String overlayId, String name, ImageSource imageSource) {
        super(overlayId, name, imageSource);
    }

    public OverlayItem(String overlayId, int nameId, ImageSource imageSource) {
        super(overlayId, nameId, imageSource);
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_overlay;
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
        // Only the base fields are written.
        super.writeToParcel(dest, flags);
    }

    protected OverlayItem(Parcel in) {
        super(in);
    }
}
