/*
 * Stores one packed ARGB int as a config asset; every constructor funnels into the int
 * constructor, which derives the id from the color's channels, so the same color always yields the
 * same id. Equality and hashing combine that id with the color, and parceling appends the int
 * after the base fields.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is a Config Asset type for colors with alpha.
 */
public class ColorAsset extends AbstractAsset {


    public static final Parcelable.Creator<ColorAsset> CREATOR = new Parcelable.Creator<ColorAsset>() {
        @Override
        public ColorAsset createFromParcel(Parcel source) {
            return new ColorAsset(source);
        }

        @Override
        public ColorAsset[] newArray(int size) {
            return new ColorAsset[size];
        }
    };
    private final int color;

    /**
     * Float values for R,G,B values will be rounded.
     *
     * @param r     red space values
     * @param g     green space values
     * @param b     blue space values
     * @param alpha alpha space values as a float
     */
    @SuppressWarnings("NumericCastThatLosesPrecision")
    public ColorAsset(float r, float g, float b, float alpha) {
        // Channels are fractions scaled to 0..255 and rounded, e.g. r = 0.5 gives
        // Math.round(127.5) = 128.
        this(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255), Math.round(alpha * 255));
    }


    public ColorAsset(int r, int g, int b, float alpha) {
        // Only alpha is a fraction here; alpha 1.0 becomes 255.
        this(r, g, b, Math.round(alpha * 255));
    }

    public ColorAsset(int r, int g, int b, int alpha) {
        this(Color.argb(alpha, r, g, b));
    }

    public ColorAsset(int color) {
        // The id lists red, green, blue and alpha in that order, e.g. opaque red gives
        // "color_rgba_255_0_0_255".
        super("color_rgba_" + Color.red(color) + "_" + Color.green(color) + "_" + Color.blue(color) + "_" + Color.alpha(color));
        this.color = color;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return ColorAsset.class;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        ColorAsset that = (ColorAsset) o;

        if (color != that.color)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The usual 31-multiplier combination of the id hash and the color value.
        result = 31 * result + color;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.color);
    }

    protected ColorAsset(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel.
        this.color = in.readInt();
    }
}
