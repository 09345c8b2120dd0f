package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.constant.BlendMode;

/**
 * Holds the information and default values about a specific overlay
 */
public class OverlayAsset extends AbstractAsset {
    /**
     * NONE_BACKDROP has a null overlay source, NORMAL blend mode and intensity 1. Any other
     * overlay with a null source equals it.
     */
    public static final String NONE_BACKDROP_ID = "imgly_overlay_none";

    /**
     * The Default Overlay none
     */
    @SuppressWarnings("PublicInnerClass")
    public static final OverlayAsset NONE_BACKDROP =
            new OverlayAsset(NONE_BACKDROP_ID, null, BlendMode.NORMAL, 1);

    public static final Parcelable.Creator<OverlayAsset> CREATOR
            = new Parcelable.Creator<OverlayAsset>() {
        public OverlayAsset createFromParcel(Parcel source) {
            return new OverlayAsset(source);
        }

        public OverlayAsset[] newArray(int size) {
            return new OverlayAsset[size];
        }
    };
    private final ImageSource overlaySource;
    /**
     * These initial values are always overwritten by every constructor, including the Parcel
     * constructor.
     */
    private float intensity = 0.5f;
    private BlendMode blendMode = BlendMode.NORMAL;

    /*
    |-------------------------
    | Constructors
    |-------------------------
     */

    /**
     * @param id               The identifier of the asset
     * @param overlayId        Resource of the overlay
     * @param defaultBlendMode The default blend mode
     * @param defaultIntensity The default intensity
     */
    public OverlayAsset(String id, int overlayId, BlendMode
            defaultBlendMode, float defaultIntensity) {
        super(id);
        overlaySource = ImageSource.create(overlayId);
        this.blendMode = defaultBlendMode;
        this.intensity = defaultIntensity;
    }

    /**
     * Create a new Overlay Asset from ImageSource and default parameters.
     *
     * @param id               The identifier of the asset
     * @param overlaySource    Resource of the overlay
     * @param defaultBlendMode The default blend mode of the overlay
     * @param defaultIntensity The default intensity of the overlay
     */
    public OverlayAsset(String id, ImageSource overlaySource, BlendMode
            defaultBlendMode, float defaultIntensity) {
        super(id);
        this.overlaySource = overlaySource;
        this.blendMode = defaultBlendMode;
        this.intensity = defaultIntensity;
    }

    /**
     * Returns the ImageSource of the Overlay
     *
     * @return The Overlay Image Resource
     */
    public ImageSource getOverlaySource() {
        return overlaySource;
    }

    /**
     * Get the value of the Intensity of the OverlayLayer.
     *
     * @return The default intensity of the OverlayLayer
     */
    public float getIntensity() {
        return intensity;
    }

    /**
     * Gets the value of the BlendMode of the OverlayLayer.
     *
     * @return The default value of the BlendMode of the OverlayLayer
     */
    public BlendMode getBlendMode() {
        return this.blendMode;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return OverlayAsset.class;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OverlayAsset that = (OverlayAsset) o;

        // Only the overlay source decides equality; intensity and blend mode are ignored.
        // hashCode() uses the same single field.
        if (overlaySource != null) {
            return overlaySource.equals(that.overlaySource);
        } else if (that.overlaySource != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return overlaySource != null ? overlaySource.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.overlaySource, flags);
        dest.writeFloat(this.intensity);
        // Stores the blend mode ordinal, with -1 for null. The reader depends on BlendMode keeping
        // the same constant order.
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

    protected OverlayAsset(Parcel in) {
        super(in);
        this.overlaySource = in.readParcelable(ImageSource.class.getClassLoader());
        this.intensity = in.readFloat();
        int tmpBlendMode = in.readInt();
        // A null blend mode comes back as null, not as NORMAL.
        this.blendMode = tmpBlendMode == -1 ? null : BlendMode.values()[tmpBlendMode];
    }
}
