package ly.img.android.pesdk.backend.model.config;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.utils.Is;

/**
 * If you want to use static images with an ImageSource object and a fixed aspect ratio, the asset
 * must be referenced as static frame. The FrameAsset must be initialized with a frame resource.
 * If the frame is given with the resource of a local layer mask, create the asset with the frame
 * and the mask resource.<br>
 * The following flags are derived from the given object:
 * <ul>
 * <li>frameAspect - The aspect ratio will be the one from the given aspect object</li>
 * <li>hasFixedRelativeScale - This will be marked as true</li>
 * </ul>
 * <p/>
 * If you want to use static images with the aspect ratio of the frame itself, initialize the
 * FrameAsset with a frame resource and a null aspect config.<br>
 * The following flags are derived from the given object:
 * <ul>
 * <li>frameAspect - The aspect ratio of the frame image</li>
 * <li>hasFixedRelativeScale - This will be set to true</li>
 * </ul>
 * <p/>
 * If you want to initialize a frame with a custom patch frame asset, the asset must be referenced
 * as custom patched frame. The FrameAsset must be initialized with a CustomPatchFrameAsset.<br>
 * The following flags are derived from the given object:
 * <ul>
 * <li>frameAspect - This will be null</li>
 * <li>hasFixedRelativeScale - That depends on the given flag value,
 * or will be set to false</li>
 * </ul>
 * <p/>
 * If you want to initialize a free aspect ratio without any frame, the asset must be referenced
 * with the static attribute FrameAsset.NONE_FRAME
 * <ul>
 * <li>frameAspect - will be null</li>
 * <li>hasFixedRelativeScale - Will be false</li>
 * </ul>
 *
 * @see ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
 * @see FrameAsset#NONE_FRAME
 */
public class FrameAsset extends AbstractAsset {
    /**
     * NONE_FRAME passes a null CustomPatchFrameAsset to the three-argument constructor. It
     * therefore has no frame image and no patch config, so isNonFrame() is true. Its relative
     * scale is 1, the scale is not fixed, and its group id is Integer.MIN_VALUE.
     */
    public static final String NONE_FRAME_ID = "imgly_frame_none";
    /**
     * The NONE_FRAME can be used as default to remove the frame or a static none frame object.
     */
    @SuppressWarnings("PublicInnerClass")
    public static final FrameAsset NONE_FRAME = new FrameAsset(NONE_FRAME_ID, null, 1);

    public static final Parcelable.Creator<FrameAsset> CREATOR
            = new Parcelable.Creator<FrameAsset>() {
        public FrameAsset createFromParcel(Parcel source) {
            return new FrameAsset(source);
        }

        public FrameAsset[] newArray(int size) {
            return new FrameAsset[size];
        }
    };

    /*
    |-------------------------
    | Members
    |-------------------------
    */
    private final boolean hasMaskResource;
    /**
     * Null for custom-patch frames and for NONE_FRAME. isNonFrame() and getFrameLimit() depend on
     * that null.
     */
    private final ImageSource frameSource;
    private final ImageSource frameMaskSource;
    /**
     * Null for every frame not built from a static frame resource. isFreeCrop() treats null as
     * free.
     */
    private final CropAspectAsset aspectConfig;
    private final float relativeScale;
    private final boolean scaleIsFixed;
    /**
     * Not final because getImageLimit() fills it on first use. It stays null after construction
     * except when restored from a Parcel.
     */
    private Rect imageLimit;
    private final int groupId;
    /**
     * Only custom-patch frames set this. A non-null value makes the frame aspect-fitting, so
     * getAspect() returns null.
     */
    private CustomPatchFrameAsset frameConfig = null;
    /**
     * Filled once by getFrameLimit() and never refreshed afterwards.
     */
    private Rect frameLimits = null;

    /*
    |-------------------------
    | Constructors
    |-------------------------
    */
    /**
     * @param id          The identifier of the asset
     * @param frameConfig The configuration of this frame layout
     * @param scale       The relative frame scale
     * @param fixedScale  True if the relative frame scale is fixed.
     * @param groupId     The group id of the asset
     */
    private FrameAsset(String id, CustomPatchFrameAsset frameConfig, float scale, boolean
            fixedScale, int groupId) {
        // Custom-patch frames carry no image sources and no aspect. hasMask() is always false for
        // them.
        super(id);
        frameSource = null;
        frameMaskSource = null;
        imageLimit = null;
        aspectConfig = null;

        this.frameConfig = frameConfig;
        scaleIsFixed = fixedScale;
        relativeScale = scale;
        hasMaskResource = false;
        this.groupId = groupId;
    }

    /**
     * @param id          The identifier of the asset
     * @param frameConfig The configuration of this frame layout
     * @param scale       The relative frame scale
     * @param groupId     The group id of the asset
     */
    private FrameAsset(String id, CustomPatchFrameAsset frameConfig, float scale, int groupId) {
        this(id, frameConfig, scale, false, groupId);
    }

    /**
     * Creates a new FrameAsset with a CustomPatchFrameAsset frame and the default scale.
     *
     * @param id          The identifier of the asset
     * @param frameConfig The configuration of this frame layout
     */
    public FrameAsset(String id, CustomPatchFrameAsset frameConfig) {
        // Uses -1 as the relative scale. Integer.MIN_VALUE is the group id shared by every public
        // custom-patch constructor.
        this(id, frameConfig, -1, false, Integer.MIN_VALUE);
    }

    /**
     * Creates a new FrameAsset with a CustomPatchFrameAsset frame and a given relative scale.
     * Fixed scale will be false.
     *
     * @param id            The identifier of the asset
     * @param frameConfig   The configuration of this frame layout
     * @param relativeScale The relative frame scale
     */
    public FrameAsset(String id, CustomPatchFrameAsset frameConfig,
                      float relativeScale) {
        this(id, frameConfig, relativeScale, false);
    }

    /**
     * Creates a new FrameAsset with a CustomPatchFrameAsset frame and a given relative scale.
     *
     * @param id            The identifier of the asset
     * @param frameConfig   The configuration of this frame layout
     * @param relativeScale The relative frame scale
     * @param fixedScale    True if the relative frame scale is fixed.
     */
    public FrameAsset(String id, CustomPatchFrameAsset frameConfig,
                      float relativeScale, boolean fixedScale) {
        this(id, frameConfig, relativeScale, fixedScale, Integer.MIN_VALUE);
    }

    /**
     * Creates a new FrameAsset with an ImageSource frame.
     * The ImageSource layer frame will be stretch to the given aspectConfig
     * <b>Important</b> The aspectConfig must not be free aspect! That is not supported by stretch.
     *
     * @param id           The identifier of the asset
     * @param frameId      Resource number in the asset store
     * @param frameMaskId  Resource number as layer mask
     * @param aspectConfig Aspect of frame
     * @param groupId      The group id of the asset
     */
    public FrameAsset(String id, int frameId, int frameMaskId, CropAspectAsset aspectConfig, int
            groupId) {
        // Both image sources are created before the FREE_CROP check, so an invalid aspect throws
        // only after that work.
        super(id);
        frameSource = ImageSource.create(frameId);
        frameMaskSource = ImageSource.create(frameMaskId);
        imageLimit = null;
        // This is an identity comparison against the FREE_CROP instance. Another asset whose
        // isFreeCrop() is true passes, and getAspect() then falls back to the frame image ratio.
        if (aspectConfig == CropAspectAsset.FREE_CROP) {
            throw new IllegalArgumentException("FREE_CROP is not compatible with static frames.");
        }
        this.aspectConfig = aspectConfig;
        relativeScale = 1;
        scaleIsFixed = true;
        // Set to true for any frameMaskId; the value of the id is not inspected.
        hasMaskResource = true;
        this.groupId = groupId;

        frameSource.logErrorIfScaledResource();
    }

    /**
     * Creates a new static FrameAsset with an drawable src frame.
     * The frame layer frame will be stretch to the given aspectConfig
     * <b>Important</b> The aspectConfig must not be free! That is not supported by stretch.
     *
     * @param id           The identifier of the asset
     * @param frameId      Resource number in the asset store
     * @param aspectConfig Aspect of frame
     * @param groupId      The group id of the asset
     */
    public FrameAsset(String id, int frameId, CropAspectAsset aspectConfig, int groupId) {
        super(id);
        frameSource = ImageSource.create(frameId);
        frameMaskSource = null;
        imageLimit = null;
        // Same identity check as the masked constructor; only the FREE_CROP instance is rejected
        // here.
        if (aspectConfig == CropAspectAsset.FREE_CROP) {
            throw new IllegalArgumentException("FREE_CROP is not compatible with static frames.");
        }
        this.aspectConfig = aspectConfig;
        relativeScale = 1;
        scaleIsFixed = true;
        hasMaskResource = false;
        this.groupId = groupId;

        frameSource.logErrorIfScaledResource();
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return FrameAsset.class;
    }

    /**
     * Get the ImageSource of this frame.
     *
     * @return The frame ImageSource, or null for non image frames.
     */
    public ImageSource getFrameSource() {
        return frameSource;
    }

    public ImageSource getFrameMaskSource() {
        return frameMaskSource;
    }

    /**
     * Return true if the frame has a layer mask.
     *
     * @return True if the frame has a layer mask.
     */
    public boolean hasMask() {
        return hasMaskResource;
    }

    /**
     * True for NONE_FRAME, and also for any custom-patch constructor given a null config.
     */
    public boolean isNonFrame() {
        return frameSource == null && frameConfig == null;
    }

    /**
     * Each frame can have in special cases a better limit for the image inside. This method return
     * these limits. If no limit is given the limits of the frame image will be taken.
     *
     * @return The limits of the inside.
     */
    public Rect getImageLimit() {
        // Without a stored limit, this caches the very Rect returned by getFrameLimit(). Both
        // getters then hand out one shared instance, so changing either changes both.
        if (imageLimit == null) {
            imageLimit = getFrameLimit();
        }

        return imageLimit;
    }

    public CustomPatchFrameAsset getFrameConfig() {
        return frameConfig;
    }

    /**
     * Get the relative scale relative from frame in comparisons to image size. This scale will be
     * used for a predefined frame scale of the image.
     *
     * @return The relative preset scale.
     */
    public float getFixedRelativeScale() {
        return relativeScale;
    }

    /**
     * Return true if the frame scale should not be changed.
     *
     * @return True if the frames scale is defined and fixed.
     */
    public boolean hasFixedRelativeScale() {
        return scaleIsFixed;
    }

    /**
     * Custom-patch frames and frameless assets fit to whatever aspect the image has, so they
     * report no aspect of their own.
     */
    public boolean isAspectFittingFrame() {
        return frameConfig != null || isNonFrame();
    }

    /**
     * The ratio is width divided by height, rounded to DECIMAL32 (7 significant digits). For
     * example, 1920x1080 gives 1.777778. A zero height makes BigDecimal.divide throw
     * ArithmeticException. getAspect() only calls this when a frame image exists.
     */
    public BigDecimal getFrameAspect() {
        Rect limit = getImageLimit();
        return new BigDecimal(limit.width()).divide(new BigDecimal(limit.height()), MathContext
                .DECIMAL32);
    }

    /**
     * Return the bounds of the frame image, or an empty rect if there is no frame image.
     *
     * @see FrameAsset#getImageLimit()
     */
    public Rect getFrameLimit() {
        // Without a frame source the limit is a 0x0 rect. The size is read once, so a later change
        // to the source's size is not reflected.
        if (frameLimits == null) {
            ImageSize size = frameSource != null ? frameSource.getSize() : ImageSize.ZERO;
            frameLimits = RectRecycler.obtain(0, 0, size.width, size.height);
        }

        return frameLimits;
    }

    /**
     * The identity check covers both-null and same-instance. A null compareAspect against a
     * non-null aspectConfig is false. Aspect-fitting frames compare against a null getAspect().
     */
    public boolean hasEqualAspect(CropAspectAsset compareAspect) {
        //noinspection ObjectEquality
        return aspectConfig == compareAspect || (compareAspect != null && Is.value(compareAspect
                .getAspect()).equal(getAspect()));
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

        FrameAsset that = (FrameAsset) o;

        if (groupId != that.groupId) {
            return false;
        }
        if (frameSource != null ? !frameSource.equals(that.frameSource) : that.frameSource != null) {
            return false;
        }
        if (frameMaskSource != null ? !frameMaskSource.equals(that.frameMaskSource) :
                that.frameMaskSource != null) {
            return false;
        }
        // The float comparison uses !=, so a NaN scale never equals itself.
        if (relativeScale != that.relativeScale) {
            return false;
        }
        if (frameConfig != null ? !frameConfig.equals(that.frameConfig) : that.frameConfig != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing only the group id stays consistent with equals(), because equal frames must
        // share the group id. All custom-patch frames from the public constructors share
        // Integer.MIN_VALUE.
        return groupId;
    }

    /**
     * FrameFormat can be free aspect
     *
     * @return If this frame format is a free aspect ratio
     */
    public boolean isFreeCrop() {
        // Null counts as free, so custom-patch frames and NONE_FRAME report free crop.
        return aspectConfig == null || aspectConfig.isFreeCrop();
    }

    /**
     * Returns null if the frame is an aspect fitting frame, or wants to fit to its frame size
     *
     * @return The aspect of the frame
     */
    public BigDecimal getAspect() {
        // Order matters. Aspect-fitting frames must return null before the free-crop branch, which
        // would otherwise read a 0x0 frame limit.
        if (isAspectFittingFrame()) {
            return null;
        } else if (aspectConfig == null || aspectConfig.isFreeCrop()) {
            return getFrameAspect();
        } else {
            return aspectConfig.getAspect();
        }
    }

    /**
     * For static frames: returns the group id
     *
     * @return group id of this frame
     */
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. The two cached rects are
        // written too, so a restored asset keeps its computed limits.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.hasMaskResource ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.frameSource, flags);
        dest.writeParcelable(this.frameMaskSource, flags);
        dest.writeParcelable(this.aspectConfig, flags);
        dest.writeParcelable(this.imageLimit, flags);
        dest.writeInt(this.groupId);
        dest.writeParcelable(this.frameConfig, flags);
        dest.writeFloat(this.relativeScale);
        dest.writeInt(this.scaleIsFixed ? 1 : 0);
        dest.writeParcelable(this.frameLimits, flags);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Any reordering in one method must
     * be mirrored in the other.
     */
    protected FrameAsset(Parcel in) {
        super(in);
        this.hasMaskResource = in.readByte() != 0;
        this.frameSource = in.readParcelable(ImageSource.class.getClassLoader());
        this.frameMaskSource = in.readParcelable(ImageSource.class.getClassLoader());
        this.aspectConfig = in.readParcelable(CropAspectAsset.class.getClassLoader());
        this.imageLimit = in.readParcelable(Rect.class.getClassLoader());
        this.groupId = in.readInt();
        this.frameConfig = in.readParcelable(CustomPatchFrameAsset.class.getClassLoader());
        this.relativeScale = in.readFloat();
        this.scaleIsFixed = in.readInt() != 0;
        this.frameLimits = in.readParcelable(Rect.class.getClassLoader());
    }
}
