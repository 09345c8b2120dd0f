/*
 * A selectable frame choice drawn by FrameViewHolder, built from a unique id, a name and an image
 * source. Its layout depends on the id, which gives the "no frame" entry a different look.
 * Parcelling adds nothing to the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.frame.R;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * FrameItem
 */
public class FrameItem extends AbstractIdItem {
    public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
        @Override
        public FrameItem createFromParcel(Parcel source) {
            return new FrameItem(source);
        }

        @Override
        public FrameItem[] newArray(int size) {
            return new FrameItem[size];
        }
    };

    public FrameItem(String uniqueName, String name, ImageSource imageSource) {
        super(uniqueName, name, imageSource);
    }

    public FrameItem(String uniqueName, int nameId, ImageSource imageSource) {
        super(uniqueName, nameId, imageSource);
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return FrameViewHolder.class;
    }

    @Override
    public int getLayout() {
        // Only the id "imgly_frame_none" picks the none-frame layout; any other id gets the normal
        // frame layout. Because the literal is on the left of equals, a null id also falls through
        // to the frame layout instead of throwing.
        return "imgly_frame_none".equals(getId()) ? R.layout.imgly_list_item_none_frame : R.layout.imgly_list_item_frame;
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
    }

    protected FrameItem(Parcel in) {
        super(in);
    }
}
