/*
 * A selectable font list entry built from a font id and name and shown with the font item layout.
 * It keeps no fields of its own; parcelling and equality come from AbstractIdItem, so two font
 * items with the same id are equal whatever their names.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.text.R;

/**
 * A font in the font list; its id is the id of its FontAsset, its name the font's display name.
 */
public class FontItem extends AbstractIdItem {
    /**
     * Android uses this to rebuild font items from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
        @Override
        public FontItem createFromParcel(Parcel source) {
            return new FontItem(source);
        }

        @Override
        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };

    public FontItem(String fontId, String fontName) {
        super(fontId, fontName);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_font;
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
        // Only the base fields are written, matching the Parcel constructor below.
        super.writeToParcel(dest, flags);
    }

    protected FontItem(Parcel in) {
        super(in);
    }
}
