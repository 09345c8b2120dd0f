/*
 * Marks a filter as hatching by its type alone: it adds no fields, parcels only the base fields
 * and keeps the base's hasIntensityConfig of false.
 */
package ly.img.android.pesdk.backend.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter that draws the image as cross hatching; it has no intensity.
 */
public class FilterAssetHatch extends FilterAsset {

    /**
     * Needed so unparcelling rebuilds this subclass instead of a plain FilterAsset.
     */
    public static final Parcelable.Creator<FilterAssetHatch> CREATOR = new Parcelable.Creator<FilterAssetHatch>() {
        @Override
        public FilterAssetHatch createFromParcel(Parcel source) {
            return new FilterAssetHatch(source);
        }

        @Override
        public FilterAssetHatch[] newArray(int size) {
            return new FilterAssetHatch[size];
        }
    };

    public FilterAssetHatch(String id) {
        super(id);
    }

    protected FilterAssetHatch(Parcel in) {
        super(in);
    }
}
