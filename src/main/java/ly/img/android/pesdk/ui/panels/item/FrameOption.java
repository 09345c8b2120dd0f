/*
 * A selectable option entry with an int id, a name resource and an icon, shown with the option
 * item layout. Equality, hash and parcel data come from OptionItem and go by the id.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.frame.R;

/**
 * An option of the frame options panel (replace, width, opacity).
 */
public class FrameOption extends OptionItem {
    public static final Parcelable.Creator<FrameOption> CREATOR = new Parcelable.Creator<FrameOption>() {
        @Override
        public FrameOption createFromParcel(Parcel source) {
            return new FrameOption(source);
        }

        @Override
        public FrameOption[] newArray(int size) {
            return new FrameOption[size];
        }
    };

    /**
     * nameId is a string resource, passed on as the name.
     */
    public FrameOption(int id, int nameId, ImageSource imageSource) {
        super(id, nameId, imageSource);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing to OptionItem's data, and the Parcel constructor reads the same.
        super.writeToParcel(dest, flags);
    }

    protected FrameOption(Parcel in) {
        super(in);
    }
}
