package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.pesdk.utils.Is;

/**
 * This is a Config Asset type for crop aspect's. This is to define aspect ratios or aspects which
 * must have a specific size.
 */
public class CropAspectAsset extends AbstractAsset {

    /**
     * This is the id which can be used to define a free crop option in the config. A free crop
     * changes the crop rect without being any restriction.
     */
    public final static String FREE_CROP_ID = "imgly_crop_free";
    /**
     * This is the id for a masked crop aspect.
     */
    public final static String MASK_CROP_ID = "imgly_crop_1_1_mask";
    /**
     * This is the id for a reset crop aspect.
     */
    public final static String RESET_CROP_ID = "imgly_crop_reset";
    /**
     * This is the default free crop aspect instance.
     */
    public final static CropAspectAsset FREE_CROP = new CropAspectAsset();

    /**
     * Read once, when the class is initialized. This requires the app resources to be reachable
     * the first time the class is touched.
     */
    private static final int DEFAULT_CROP_MASK_COLOR = PESDK.getAppResource().getColor(R.color.imgly_background_color);


    public static final Parcelable.Creator<CropAspectAsset> CREATOR = new Parcelable.Creator<CropAspectAsset>() {
        @Override
        public CropAspectAsset createFromParcel(Parcel source) {
            return new CropAspectAsset(source);
        }

        @Override
        public CropAspectAsset[] newArray(int size) {
            return new CropAspectAsset[size];
        }
    };
    private final BigDecimal aspect;
    private final int cropWidth;
    private final int cropHeight;
    private final boolean hasFixedSize;
    private final boolean shouldExportCropMask;
    private final int cropMaskColor;
    private final float cropMaskCornerRadius;
    private final boolean isMaskedCrop;


    /**
     * The default construct just can be used to create a free crop instance.
     *
     * @see CropAspectAsset#FREE_CROP
     */
    private CropAspectAsset() {
        super(FREE_CROP_ID);
        // A null aspect is what marks a free crop; see isFreeCrop and getAspect.
        this.aspect = null;
        // -1 means "no specific size"; hasSpecificSize tests for values above -1.
        this.cropWidth = -1;
        this.cropHeight = -1;
        this.hasFixedSize = false;
        this.shouldExportCropMask = false;
        this.cropMaskColor = DEFAULT_CROP_MASK_COLOR;
        this.cropMaskCornerRadius = 0.5f;
        this.isMaskedCrop = false;
    }

    /**
     * Constructor for fixed fixed crop size.
     * <p>
     * <b>example:</b>
     * <pre>
     *   {@code
     *          CropAspectAsset fixedSizeCrop = new CropAspectAsset("fixed_size_crop", 480, 640, true);
     *   }
     * </pre>
     *
     * @param id         String id of the crop object
     * @param cropWidth  width of the crop
     * @param cropHeight height of the crop
     * @param hasFixedSize the flag if the crop can't change is size. If the flag is false the crop has a aspect
     *                     of cropWidth / cropHeight only.
     * @see #isFreeCrop()
     */
    public CropAspectAsset(String id, int cropWidth, int cropHeight, boolean hasFixedSize) {
        super(id);
        // The aspect is width divided by height, rounded to 7 significant digits (DECIMAL32). For
        // example, 16 by 9 gives 1.777778. A cropHeight of 0 makes the division throw
        // ArithmeticException.
        this.aspect = new BigDecimal(cropWidth).divide(new BigDecimal(cropHeight), MathContext.DECIMAL32);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.hasFixedSize = hasFixedSize;
        this.shouldExportCropMask = false;
        this.cropMaskColor = DEFAULT_CROP_MASK_COLOR;
        this.cropMaskCornerRadius = 0.5f;
        // The public constructors always produce an unmasked crop with the default mask color and
        // a 0.5 corner radius.
        this.isMaskedCrop = false;
    }

    protected CropAspectAsset(String id, int cropWidth, int cropHeight, boolean hasFixedSize, boolean shouldExportCropMask) {
        super(id);
        this.aspect = new BigDecimal(cropWidth).divide(new BigDecimal(cropHeight), MathContext.DECIMAL32);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.hasFixedSize = hasFixedSize;
        this.shouldExportCropMask = shouldExportCropMask;
        this.cropMaskColor = DEFAULT_CROP_MASK_COLOR;
        this.cropMaskCornerRadius = 0.5f;
        // Every protected constructor marks the crop as masked, even when shouldExportCropMask is
        // false.
        this.isMaskedCrop = true;
    }

    protected CropAspectAsset(String id, int cropWidth, int cropHeight, boolean hasFixedSize, boolean shouldExportCropMask, int cropMaskColor) {
        super(id);
        this.aspect = new BigDecimal(cropWidth).divide(new BigDecimal(cropHeight), MathContext.DECIMAL32);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.hasFixedSize = hasFixedSize;
        this.shouldExportCropMask = shouldExportCropMask;
        this.cropMaskColor = cropMaskColor;
        this.cropMaskCornerRadius = 0.5f;
        this.isMaskedCrop = true;
    }

    protected CropAspectAsset(String id, int cropWidth, int cropHeight, boolean hasFixedSize, boolean shouldExportCropMask, int cropMaskColor, float cropMaskCornerRadius) {
        super(id);
        this.aspect = new BigDecimal(cropWidth).divide(new BigDecimal(cropHeight), MathContext.DECIMAL32);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.hasFixedSize = hasFixedSize;
        this.shouldExportCropMask = shouldExportCropMask;
        this.cropMaskColor = cropMaskColor;
        this.cropMaskCornerRadius = cropMaskCornerRadius;
        this.isMaskedCrop = true;
    }


    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isMaskedCrop() {
        return isMaskedCrop;
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return CropAspectAsset.class;
    }

    /**
     * Checks if this crop asset is a free crop without a fixed aspect.
     * Only these instances has the capability to change to any aspect.
     *
     * @return true if this is a free crop
     */
    public boolean isFreeCrop() {
        return aspect == null;
    }

    public boolean shouldExportCropMask() {
        return shouldExportCropMask;
    }

    /**
     * The aspect is the result of the width of the crop divided by the height of the crop.
     * If {@link #isFreeCrop()} is true the aspect can’t be exact calculated and
     * {@link BigDecimal#ZERO} is returned.
     *
     * @return the aspect of the crop.
     */
    public BigDecimal getAspect() {
        // Free crops report ZERO instead of null, so callers never receive null here.
        return aspect == null ? BigDecimal.ZERO : aspect;
    }

    /**
     * Checks if this aspect has a specific width and height.
     *
     * @return true if this crop asset has a specific fixed size.
     */
    public boolean hasSpecificSize() {
        // Free crops fail this check because both sizes are -1. Sized constructors pass it for any
        // size of 0 or more.
        return cropWidth > -1 && cropHeight > -1;
    }


    /**
     * Only returns a value if {@link #hasSpecificSize()} is true.
     *
     * @return the specific crop with or -1
     */
    public int getCropWidth() {
        return cropWidth;
    }

    /**
     * Only returns a value if {@link #hasSpecificSize()} is true.
     *
     * @return the specific crop height or -1
     */
    public int getCropHeight() {
        return cropHeight;
    }

    public int getCropMaskColor() {
        return cropMaskColor;
    }

    public float getCropMaskCornerRadius() {
        return cropMaskCornerRadius;
    }

    /**
     * Checks if this crop asset has the same aspect as the given crop asset.
     *
     * @param obj the other crop asset of the check
     * @return return true if both crop asset has the same aspect.
     */
    public boolean hasEqualAspect(CropAspectAsset obj) {
        return this == obj || obj != null && Is.value(obj.getAspect()).equal(aspect);
    }

    @Override
    public int hashCode() {
        int result = aspect != null ? aspect.hashCode() : 0;
        result = 31 * result + cropWidth;
        result = 31 * result + cropHeight;
        return result;
    }

    /**
     * @return true if the crop can't change its size.
     */
    public boolean isHasFixedSize() {
        return hasFixedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // aspect may be null for a free crop; writeSerializable carries that null through. Field
        // order here must match the Parcel constructor exactly.
        dest.writeSerializable(this.aspect);
        dest.writeInt(this.cropWidth);
        dest.writeInt(this.cropHeight);
        dest.writeByte(hasFixedSize ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldExportCropMask ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cropMaskColor);
        dest.writeFloat(this.cropMaskCornerRadius);
        dest.writeByte(this.isMaskedCrop ? (byte) 1 : (byte) 0);
    }

    protected CropAspectAsset(Parcel in) {
        super(in);
        // Reads follow the write order: aspect, width, height, fixed-size, export-mask, mask
        // color, corner radius, masked flag.
        this.aspect = (BigDecimal) in.readSerializable();
        this.cropWidth = in.readInt();
        this.cropHeight = in.readInt();
        this.hasFixedSize = in.readByte() != 0;
        this.shouldExportCropMask = in.readByte() != 0;
        this.cropMaskColor = in.readInt();
        this.cropMaskCornerRadius = in.readFloat();
        this.isMaskedCrop = in.readByte() != 0;
    }
}
