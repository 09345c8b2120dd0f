/*
 * Holds the two colours of a duotone look and parcels them after the base fields. It turns the
 * intensity slider on and returns 0.5 as both default and neutral point.
 */
package ly.img.android.pesdk.backend.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter that tones the image between a dark and a light colour (ARGB ints). The intensity 0..1
 * is drawn as -1..1, so 0.5 is the plain duotone.
 */
public class DuotoneFilterAsset extends FilterAsset {

    public static final Parcelable.Creator<DuotoneFilterAsset> CREATOR = new Parcelable.Creator<DuotoneFilterAsset>() {
        @Override
        public DuotoneFilterAsset createFromParcel(Parcel source) {
            return new DuotoneFilterAsset(source);
        }

        @Override
        public DuotoneFilterAsset[] newArray(int size) {
            return new DuotoneFilterAsset[size];
        }
    };

    private final int lightColor;
    private final int darkColor;

    public DuotoneFilterAsset(String id, int lightColor, int darkColor) {
        super(id);
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    @Override
    public float getDefaultIntensityValue() {
        return 0.5f;
    }

    @Override
    public float getNeutralStartPoint() {
        // Matching the default, so a newly chosen duotone starts at the slider's neutral point.
        return 0.5f;
    }

    @Override
    public boolean hasIntensityConfig() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the parcel constructor: base fields, then light, then dark.
        dest.writeInt(lightColor);
        dest.writeInt(darkColor);
    }

    protected DuotoneFilterAsset(Parcel in) {
        super(in);
        lightColor = in.readInt();
        darkColor = in.readInt();
    }
}
