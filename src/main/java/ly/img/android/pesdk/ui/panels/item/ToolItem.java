/*
 * A non-selectable main-menu entry whose id names a tool, built from either a name resource or a
 * literal name plus an icon. All of it is stored by AbstractIdItem and parcelled through CREATOR
 * and the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * An entry of the main menu: the id of the tool panel it opens, a name and an icon.
 */
public class ToolItem extends AbstractIdItem {
    public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel source) {
            return new ToolItem(source);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };

    public ToolItem(String toolId, int nameRes, ImageSource icon) {
        super(toolId, nameRes, icon);
    }

    public ToolItem(String toolId, String name, ImageSource icon) {
        super(toolId, name, icon);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        // Returns false, unlike TextDesignItem in this package, which returns true.
        return false;
    }

    protected ToolItem(Parcel in) {
        super(in);
    }
}
