/*
 * Base for option list entries keyed by an int id, which the owning panel compares on click, e.g.
 * against TransformToolPanel.OPTION_FLIP_H. Equality and hash go by the id alone, and the id is
 * parcelled after the base fields. Subclasses such as FrameOption and StickerOption override
 * layout and selectability.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * An entry of an option list: an int id, a name and an icon.
 */
public class OptionItem extends AbstractItem {
    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    /**
     * Compared in equals and returned as the hash code.
     */
    private final int id;

    public OptionItem(int id, int nameRes, ImageSource thumbnailSource) {
        super(nameRes, thumbnailSource);
        this.id = id;
    }

    public OptionItem(int id, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.id = id;
    }

    public OptionItem(int id, int nameRes) {
        super(nameRes);
        this.id = id;
    }

    public OptionItem(int id, String name) {
        super(name);
        this.id = id;
    }

    public OptionItem(int id) {
        // The name is an empty string.
        super("");
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        // Plain options are not selectable; several subclasses return true.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: an OptionItem and a FrameOption both with id 0 are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((OptionItem) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself, so equal ids give equal hashes.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.id);
    }

    protected OptionItem(Parcel in) {
        super(in);
        // Read after the base fields, in the order writeToParcel wrote them.
        this.id = in.readInt();
    }
}
