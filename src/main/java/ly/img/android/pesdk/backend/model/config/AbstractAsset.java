package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is the Abstract class for all Asset types used.
 */
public abstract class AbstractAsset implements Parcelable {

    private boolean isTemporary = false;
    private String stringId;
    private String stringIdWithVersion;

    /**
     * @param in the parcel object which to origin of this object
     * @see #AbstractAsset(String)
     */
    protected AbstractAsset(Parcel in) {
        // The read order must match writeToParcel: plain id, then versioned id, then the temporary
        // byte.
        stringId = in.readString();
        stringIdWithVersion = in.readString();
        isTemporary = in.readByte() == 1;
    }

    /**
     * Mark this asset as a temporary instance which can or can't be kept in the config
     */
    protected void flagAsTemporary() {
        this.isTemporary = true;
    }

    /**
     * You can use this flag to check if an instance cant be kept in the history
     *
     * @return true if is marked flaged as temporary.
     * @see #flagAsTemporary()
     */
    public boolean isTemporary() {
        return isTemporary;
    }

    /**
     * Constructor just define the id
     * Some assets have dynamic id's if they has a version.
     * If a Subclass returns a version in
     * {@link #getLegacyVersion()} it will automatically create a versioned id.
     *
     * @param id go to {@link #stringId}
     */
    public AbstractAsset(String id) {
        stringId = id;
        stringIdWithVersion = id;

        // This overridable method runs inside the base constructor, before any subclass field is
        // initialized, so an override must not read subclass instance fields.
        SemVersion version = getLegacyVersion();

        if (version != null) {
            // For example, id "foo" with version 1.2.3 gives the id "foo-v1_2_3". Without a
            // version, both ids are the same string.
            stringIdWithVersion +=
                    "-v"
                            + version.getMajor()
                            + "_"
                            + version.getMinor()
                            + "_"
                            + version.getPatch();
        }
    }

    /**
     * Use this to get a String which for ID identification of the Asset.
     * If it has a legacy version, the version is part of this id.
     */
    public String getId() {
        return stringIdWithVersion;
    }

    /**
     * Use this to get a String which for asset matching.
     * Can be the same id as {@link #getId()} if the asset has no legacy version.
     */
    public String getIdWithoutVersion() {
        return stringId;
    }

    /**
     * Some assets has already a incoherent version number.
     * You can use this function to let this asset use this version as a asset.
     *
     * @return return the version if need to be verison
     * @see #getId()
     * @see #getIdWithoutVersion()
     */
    public SemVersion getLegacyVersion() {
        return null;
    }

    /**
     * It will return the class of the root subclass which is used as config type.
     *
     * @return the root subclass of the Asset
     */
    @SuppressWarnings("unchecked")
    public abstract Class<? extends AbstractAsset> getConfigType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AbstractAsset that = (AbstractAsset) o;

        // Equality needs the exact same class and then compares only the unversioned id. The
        // versioned id and the temporary flag are ignored.
        return stringId != null ? stringId.equals(that.stringId) : that.stringId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal assets hash alike.
        return stringId != null ? stringId.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stringId);
        dest.writeString(stringIdWithVersion);
        dest.writeByte((byte) (isTemporary ? 1 : 0));
    }

}
