/*
 * A selectable font list entry that shows a large preview. It passes its id and font name on to
 * FontItem and only replaces the layout with the big font layout and the view holder with
 * FontPreviewViewHolder.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.text.R;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

public class FontPreviewItem extends FontItem {
    public static final Parcelable.Creator<FontPreviewItem> CREATOR = new Parcelable.Creator<FontPreviewItem>() {
        @Override
        public FontPreviewItem createFromParcel(Parcel source) {
            return new FontPreviewItem(source);
        }

        @Override
        public FontPreviewItem[] newArray(int size) {
            return new FontPreviewItem[size];
        }
    };

    public FontPreviewItem(String id, String fontName) {
        super(id, fontName);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_font_big;
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return FontPreviewViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields, so the Parcel constructor reads back only what FontItem wrote. CREATOR
     * restores the preview type rather than a plain FontItem.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FontPreviewItem(Parcel in) {
        super(in);
    }
}
