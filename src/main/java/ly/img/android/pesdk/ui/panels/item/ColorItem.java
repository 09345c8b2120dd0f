/*
 * A selectable list entry carrying a ColorAsset, bound by ColorViewHolder with the colour item
 * layout. Equality and hash go by the colour alone, so the name does not count. It is parcelled
 * with the base fields first and the colour after, and the protected constructor reads it back
 * through CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * An entry of a colour list: a name and the colour.
 */
public class ColorItem extends AbstractItem {
    /**
     * Lets Android rebuild ColorItem instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ColorItem> CREATOR = new Parcelable.Creator<ColorItem>() {
        @Override
        public ColorItem createFromParcel(Parcel source) {
            return new ColorItem(source);
        }

        @Override
        public ColorItem[] newArray(int size) {
            return new ColorItem[size];
        }
    };

    /**
     * May be null; equals and hashCode treat two null colours as equal.
     */
    private final ColorAsset color;

    public ColorItem(int nameRes, ColorAsset color) {
        super(nameRes);
        this.color = color;
    }

    public ColorItem(String name, ColorAsset color) {
        super(name);
        this.color = color;
    }

    public ColorAsset getData() {
        return color;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_color;
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: a ColorItem never equals a subclass instance with the same colour,
        // such as a TextDesignColorItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two items with equal colours but different names are equal.
        return color != null ? color.equals(((ColorItem) o).color) : ((ColorItem) o).color == null;
    }

    @Override
    public int hashCode() {
        return color != null ? color.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the asset's own Parcelable form.
        dest.writeParcelable(color, flags);
    }

    protected ColorItem(Parcel in) {
        super(in);
        // The ColorAsset class loader is passed so the nested Parcelable class can be found.
        this.color = in.readParcelable(ColorAsset.class.getClassLoader());
    }
}
