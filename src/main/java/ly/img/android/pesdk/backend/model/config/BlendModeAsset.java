/*
 * Wraps a BlendMode constant as a config asset under the id given to the base constructor. It
 * parcels the base id fields and then the enum's ordinal, and compares and hashes instances by
 * blend mode alone.
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.constant.BlendMode;

public class BlendModeAsset extends AbstractAsset {

    /**
     * Rebuilds instances through the protected parcel constructor, which must read fields in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<BlendModeAsset> CREATOR = new Parcelable.Creator<BlendModeAsset>() {
        @Override
        public BlendModeAsset createFromParcel(Parcel source) {
            return new BlendModeAsset(source);
        }

        @Override
        public BlendModeAsset[] newArray(int size) {
            return new BlendModeAsset[size];
        }
    };
    private final BlendMode blendMode;

    public BlendModeAsset(String id, BlendMode blendMode) {
        super(id);
        this.blendMode = blendMode;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return BlendModeAsset.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality ignores the id: two assets of this class with the same blend mode are equal,
     * matching hashCode below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BlendModeAsset that = (BlendModeAsset) o;

        if (blendMode != that.blendMode)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null blend mode is written as -1, otherwise its ordinal, so reading back depends on
        // BlendMode's declaration order.
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

    protected BlendModeAsset(Parcel in) {
        super(in);
        int tmpBlendMode = in.readInt();
        this.blendMode = tmpBlendMode == -1 ? null : BlendMode.values()[tmpBlendMode];
    }
}
