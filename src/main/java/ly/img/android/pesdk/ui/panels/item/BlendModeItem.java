/*
 * Holds one blend mode as a selectable list entry, drawn by BlendModeViewHolder in the blend mode
 * layout. Two items are equal when they are of exactly the same class and hold the same mode, and
 * hashCode follows the same rule, so a list can find an item by its mode. The mode travels through
 * a Parcel as its enum ordinal, appended after the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

/**
 * List item for blend mode selector
 */
public class BlendModeItem extends AbstractIdItem {
    protected BlendMode mode;

    public static final Parcelable.Creator<BlendModeItem> CREATOR = new Parcelable.Creator<BlendModeItem>() {
        @Override
        public BlendModeItem createFromParcel(Parcel source) {
            return new BlendModeItem(source);
        }

        @Override
        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };

    public BlendModeItem(String name, BlendMode mode) {
        super(name);
        this.mode = mode;
    }

    /**
     * Calls mode.name(), so mode must not be null here. The enum constant's name becomes the first
     * superclass argument.
     */
    public BlendModeItem(int resId, BlendMode mode) {
        super(mode.name(), resId);
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BlendModeItem that = (BlendModeItem) o;

        return mode == that.mode;

    }

    @Override
    public int hashCode() {
        return mode != null ? mode.hashCode() : 0;
    }

    public BlendMode getMode() {
        return mode;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_blend_mode;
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
        // Null is encoded as -1 and any other mode as its ordinal; for example, the third declared
        // constant is written as 2. The reading side must see the same BlendMode declaration
        // order, because the constructor below indexes BlendMode.values() with that number.
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    protected BlendModeItem(Parcel in) {
        super(in);
        int tmpMode = in.readInt();
        this.mode = tmpMode == -1 ? null : BlendMode.values()[tmpMode];
    }
}
