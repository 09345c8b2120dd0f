/*
 * A selectable list entry for one text design, built from the design's layout id, a name resource
 * and a preview image, all handed to AbstractIdItem. It parcels nothing of its own, so CREATOR and
 * the protected Parcel constructor restore exactly what the superclass wrote.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.text_design.R;

/**
 * A design in the text design list; its id is the ID of its TextDesign layout.
 */
public class TextDesignItem extends AbstractIdItem {
    public static final Parcelable.Creator<TextDesignItem> CREATOR = new Parcelable.Creator<TextDesignItem>() {
        @Override
        public TextDesignItem createFromParcel(Parcel source) {
            return new TextDesignItem(source);
        }

        @Override
        public TextDesignItem[] newArray(int size) {
            return new TextDesignItem[size];
        }
    };

    public TextDesignItem(String layoutId, int nameId, ImageSource imageSource) {
        super(layoutId, nameId, imageSource);
    }

    @Override
    public int getLayout() {
        // Uses the general option row layout, not the quick-option layout that the text design
        // quick options use.
        return R.layout.imgly_list_item_option;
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

    protected TextDesignItem(Parcel in) {
        super(in);
    }
}
