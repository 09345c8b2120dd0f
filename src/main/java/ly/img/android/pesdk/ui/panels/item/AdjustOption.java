/*
 * Describes one selectable entry in an adjustment option list. The id, name and image source given
 * to its constructors are kept by the superclass, and the entry inflates the plain option list
 * item layout. Parcelling adds nothing of its own, so CREATOR and the Parcel constructor rebuild
 * it from exactly what the superclass wrote.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adjustment.R;

public class AdjustOption extends OptionItem {
    public static final Parcelable.Creator<AdjustOption> CREATOR = new Parcelable.Creator<AdjustOption>() {
        @Override
        public AdjustOption createFromParcel(Parcel source) {
            return new AdjustOption(source);
        }

        @Override
        public AdjustOption[] newArray(int size) {
            return new AdjustOption[size];
        }
    };

    public AdjustOption(int id, String name, ImageSource imageSource) {
        super(id, name, imageSource);
    }

    public AdjustOption(int id, int nameId, ImageSource imageSource) {
        super(id, nameId, imageSource);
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
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    /**
     * Writes no extra fields. Any field added here needs a matching read, in the same order, in
     * the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AdjustOption(Parcel in) {
        super(in);
    }
}
