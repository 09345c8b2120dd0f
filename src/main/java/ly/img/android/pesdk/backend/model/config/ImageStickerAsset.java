package ly.img.android.pesdk.backend.model.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * This class is used as model which just contain a StickerSource to reference the image resource.
 */
public class ImageStickerAsset extends AbstractAsset {
    /**
     * This static flag is used as default to set the option mode of every new personal sticker.
     *
     * @see ImageStickerAsset.OPTION_MODE
     */
    @SuppressWarnings("WeakerAccess")
    public static OPTION_MODE PERSONAL_STICKER_OPTION_MODE = OPTION_MODE.NO_OPTIONS;
    public static final Parcelable.Creator<ImageStickerAsset> CREATOR
            = new Parcelable.Creator<ImageStickerAsset>() {
        public ImageStickerAsset createFromParcel(Parcel source) {
            return new ImageStickerAsset(source);
        }

        public ImageStickerAsset[] newArray(int size) {
            return new ImageStickerAsset[size];
        }
    };

    private final ImageSource stickerSource;
    private final OPTION_MODE optionMode;

    /**
     * This static method can be used to create a sticker for usage in the Editor, the sticker
     * is flagged as temporary.
     * @param configId The identifier of the asset
     * @param base64 The image in base64 used as Sticker
     * @return A temporary Sticker Asset.
     */
    public static ImageStickerAsset createTemporaryStickerAsset(String configId, String base64){
        // The sticker takes the current static PERSONAL_STICKER_OPTION_MODE, so changing that
        // static affects only stickers created afterwards.
        ImageStickerAsset imageStickerAsset = new ImageStickerAsset(configId,
                ImageSource.createFromBase64String(base64),
                PERSONAL_STICKER_OPTION_MODE
        );
        // Marked temporary after construction; the flag is not a constructor argument.
        imageStickerAsset.flagAsTemporary();
        return imageStickerAsset;
    }

    /**
     * This static method can used to create a sticker for usage in the Editor, the sticker
     * is flagged as temporary.
     * @param dataUri An data Uri to create an ImageSource
     * @return A temporary Sticker Asset.
     */
    public static ImageStickerAsset createTemporaryStickerAsset(Uri dataUri){
        // The EXIF rotation is applied to the source before it is wrapped, so the asset sees the
        // corrected orientation.
        ImageSource sourceImage = ImageSource.create(dataUri);
        sourceImage.fixExifRotation();
        // A random UUID gives every upload its own id, so repeated uploads of the same Uri do not
        // share one id.
        ImageStickerAsset imageStickerAsset = new ImageStickerAsset(
                "imgly_upload_" + UUID.randomUUID().toString(),
                sourceImage,
                PERSONAL_STICKER_OPTION_MODE
        );
        imageStickerAsset.flagAsTemporary();
        return imageStickerAsset;
    }

    /*
    |-------------------------
    | Constructors
    |-------------------------
    */

    /**
     * @param id            The identifier of the asset
     * @param stickerSource The reference to the sticker image resource
     * @param stickerOption The option mode of the sticker
     */
    public ImageStickerAsset(String id, ImageSource stickerSource, OPTION_MODE stickerOption) {
        super(id);
        this.stickerSource = stickerSource;
        optionMode = stickerOption;
    }

    /**
     * @param id             The identifier of the asset
     * @param stickerId      The resource to the sticker image resource
     * @param stickerOption  The option mode of the sticker
     * @see ImageStickerAsset.OPTION_MODE
     */
    public ImageStickerAsset(String id, int stickerId, OPTION_MODE stickerOption) {
        super(id);
        stickerSource = ImageSource.create(stickerId);
        optionMode = stickerOption;
    }

    /**
     * @param id The identifier of the asset
     * @param stickerSource The reference to the sticker image resource
     */
    public ImageStickerAsset(String id, ImageSource stickerSource) {
        // Defaults to NO_OPTIONS, not to PERSONAL_STICKER_OPTION_MODE.
        this(id, stickerSource, OPTION_MODE.NO_OPTIONS);
    }

    /**
     * @param id The identifier of the asset
     * @param stickerId The resource to the sticker image resource
     */
    public ImageStickerAsset(String id, int stickerId) {
        this(id, stickerId, OPTION_MODE.NO_OPTIONS);
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return ImageStickerAsset.class;
    }

    /**
     * Returns the ImageSource of the Sticker
     *
     * @return The Sticker Image Resource
     */
    public ImageSource getStickerSource() {
        return stickerSource;
    }

    /**
     * The option mode used to display the sticker an its more details.
     *
     * @return The sticker option mode
     */
    public OPTION_MODE getOptionMode() {
        return optionMode;
    }

    /**
     * The option mode used to display the sticker and its details.
     */
    @SuppressWarnings("PublicInnerClass")
    public enum OPTION_MODE {
        /**
         * This sticker does not have any special options and will be just a normal sticker.
         */
        NO_OPTIONS,

        /**
         * Solid colored sticker, the color can be changed.
         */
        SOLID_STICKER,

        /**
         * Colorized sticker, the color can be changed.
         */
        COLORIZED_STICKER,

        /**
         * Sticker with adjustment options.
         */
        ADJUSTMENT_OPTIONS;

        /**
         * Old name, use {@link #COLORIZED_STICKER} instead.
         */
        @Deprecated
        public static OPTION_MODE INK_STICKER = OPTION_MODE.COLORIZED_STICKER;

        /**
         * Old name, use {@link #SOLID_STICKER} instead.
         */
        @Deprecated
        public static OPTION_MODE TINT_STICKER = OPTION_MODE.SOLID_STICKER;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageStickerAsset that = (ImageStickerAsset) o;

        // The option mode is compared along with the source, so assets with different modes are
        // not equal.
        if (stickerSource == null) {
            return that.stickerSource == null && optionMode == that.optionMode;
        }
        return stickerSource.equals(that.stickerSource) && optionMode == that.optionMode;

    }

    @Override
    public int hashCode() {
        int result = stickerSource != null ? stickerSource.hashCode() : 0;
        result = 31 * result + (optionMode != null ? optionMode.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.stickerSource, flags);
        // Stores the enum ordinal, with -1 for null. The reader maps it back through values(), so
        // inserting or reordering OPTION_MODE constants changes what a parcel decodes to.
        dest.writeInt(this.optionMode == null ? -1 : this.optionMode.ordinal());
    }

    protected ImageStickerAsset(Parcel in) {
        super(in);
        this.stickerSource = in.readParcelable(ImageSource.class.getClassLoader());
        int tmpOptionMode = in.readInt();
        // A null option mode comes back as null, not as NO_OPTIONS.
        this.optionMode = tmpOptionMode == -1 ? null : OPTION_MODE.values()[tmpOptionMode];
    }
}
