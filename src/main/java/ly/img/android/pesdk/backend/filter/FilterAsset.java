package ly.img.android.pesdk.backend.filter;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * A filter look. This base draws nothing, so it also stands for "no filter"; its subclasses are the
 * looks the filter operation draws (LUT, duotone, hatch).
 */
public class FilterAsset extends AbstractAsset {

    /**
     * The default filter: leaves the image as it is.
     */
    public static final FilterAsset NONE_FILER = new FilterAsset("imgly_filter_none");

    public static final Parcelable.Creator<FilterAsset> CREATOR = new Parcelable.Creator<FilterAsset>() {
        @Override
        public FilterAsset createFromParcel(Parcel source) {
            return new FilterAsset(source);
        }

        @Override
        public FilterAsset[] newArray(int size) {
            return new FilterAsset[size];
        }
    };

    public FilterAsset(String id) {
        super(id);
    }

    protected FilterAsset(Parcel in) {
        super(in);
    }

    /**
     * @return the intensity the slider is set to when this filter is chosen.
     */
    public float getDefaultIntensityValue() {
        return 1f;
    }

    /**
     * @return the slider value at which this filter leaves the image unchanged.
     */
    public float getNeutralStartPoint() {
        return 0f;
    }

    /**
     * @return true if the intensity slider applies to this filter.
     */
    public boolean hasIntensityConfig() {
        return false;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return FilterAsset.class;
    }
}
