/*
 * A ColorItem drawn by TextDesignColorViewHolder; it keeps ColorItem's layout, colour,
 * selectability and parcel data. Since ColorItem.equals checks the exact class, it is never equal
 * to a plain ColorItem of the same colour.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.TextDesignColorViewHolder;

/**
 * A colour of the text design colour list, shown by the TextDesignColorViewHolder.
 */
public class TextDesignColorItem extends ColorItem {
    /**
     * Lets Android rebuild this subclass, not a plain ColorItem, from a Parcel.
     */
    public static final Parcelable.Creator<TextDesignColorItem> CREATOR = new Parcelable.Creator<TextDesignColorItem>() {
        @Override
        public TextDesignColorItem createFromParcel(Parcel source) {
            return new TextDesignColorItem(source);
        }

        @Override
        public TextDesignColorItem[] newArray(int size) {
            return new TextDesignColorItem[size];
        }
    };

    public TextDesignColorItem(int nameRes, ColorAsset color) {
        super(nameRes, color);
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return TextDesignColorViewHolder.class;
    }

    /**
     * All fields are read by ColorItem's Parcel constructor.
     */
    protected TextDesignColorItem(Parcel in) {
        super(in);
    }
}
