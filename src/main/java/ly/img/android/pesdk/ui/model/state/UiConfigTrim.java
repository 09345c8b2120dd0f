/*
 * Empty configuration for the trim tool: it adds no fields to Settings. Parceling passes through
 * to Settings in both directions, and hasChanges and hasNonDefaults always return false.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class UiConfigTrim extends Settings<UiConfigTrim.Event> implements Parcelable {

    public UiConfigTrim() {
        super(Event.class);
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing besides the Settings state is written, so the Parcel constructor only calls
        // super(in).
        super.writeToParcel(dest, flags);
    }

    protected UiConfigTrim(Parcel in) {
        super(in);
    }

    /**
     * Android requires this CREATOR to rebuild the object; it calls the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UiConfigTrim> CREATOR =
            new Parcelable.Creator<UiConfigTrim>() {
                @Override
                public UiConfigTrim createFromParcel(Parcel source) {
                    return new UiConfigTrim(source);
                }

                @Override
                public UiConfigTrim[] newArray(int size) {
                    return new UiConfigTrim[size];
                }
            };

    enum Event {
        CONFIG_DIRTY
    }
}
