package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Abstract item for list like item display
 */
public abstract class AbstractItem implements DataSourceInterface {
    /**
     * Used both as the "no resource" id returned by getThumbnailResId() and as the bitmap size
     * meaning original size.
     */
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;
    /**
     * Layout flavor for option lists
     */
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
    /**
     * Layout flavor for folder sub items in option lists
     */
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
    /**
     * Layout flavor for quick option lists
     */
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
    /**
     * Layout flavor for folder sub items in quick option lists
     */
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";
    /**
     * Starts true and is not parceled, so new and restored items count as changed until
     * setDirtyFlag(false) is called.
     */
    protected boolean isDirty = true;
    private String name;
    private ImageSource thumbnailSource;

    protected AbstractItem() {
    }

    protected AbstractItem(String name) {
        this(name, null);
    }

    protected AbstractItem(
            int nameId) {
        // The string is resolved once here, so the name keeps the text of the resources at
        // construction time.
        this(PESDK.getAppResource().getString(nameId), null);
    }

    protected AbstractItem(
            int nameId, ImageSource thumbnailSource) {
        this(PESDK.getAppResource().getString(nameId), thumbnailSource);
    }

    protected AbstractItem(String name, ImageSource thumbnailSource) {
        this.name = name;
        this.thumbnailSource = thumbnailSource;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Name changed flag
     *
     * @return true if item data change in a way that the view need a as redraw. Like names are generated on the fly
     */
    @Override
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Dirty flag
     *
     * @param dirty of the data change in way that the view, using this data as datasource, need redraw
     * @see #isDirty()
     */
    @Override
    public void setDirtyFlag(boolean dirty) {
        isDirty = dirty;
    }

    /**
     * Name show in UI
     *
     * @return name of the item
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Item view flavors. On default this is the same as {@link #getLayout()}.
     *
     * @param flavor item flavors in string
     * @return layout resource
     * @see #getLayout()
     */
    @Override
    public int getLayout(String flavor) {
        return getLayout();
    }

    /**
     * Clickable method
     *
     * @return true if the view belonged to datasource item can be triggered by clicks
     */
    public boolean isClickable() {
        return true;
    }

    /**
     * Thumbnail source, created from {@link #getThumbnailResId()} if none is set
     *
     * @return image source
     */
    public ImageSource getThumbnailSource() {
        // Created lazily on first access and then kept, so later calls return the same source.
        if (thumbnailSource == null) {
            thumbnailSource = ImageSource.create(getThumbnailResId());
        }

        return thumbnailSource;
    }

    @Override
    public void onBind(View toBind) {

    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Reads the field directly, so it does not trigger the lazy creation in getThumbnailSource().
     */
    public boolean hasStaticThumbnail() {
        return thumbnailSource != null;
    }


    /**
     * Resource id of the thumbnail source, or -1 if there is no thumbnail source
     *
     * @return resource id
     */
    public int getThumbnailResId() {
        // Falls back to ORIGINAL_THUMBNAIL_SIZE (-1) when no source is set.
        return thumbnailSource != null ? thumbnailSource.getResourceId() : ORIGINAL_THUMBNAIL_SIZE;
    }

    public boolean hasThumbnail() {
        return thumbnailSource != null;
    }

    /**
     * may return null
     *
     * @return Bitmap for thumbnails
     */
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }

    /**
     * The size is used as both width and height, and -1 asks for the original size.
     */
    public Bitmap getThumbnailBitmap(int size) {
        return createThumbnailBitmap(size);
    }

    private Bitmap createThumbnailBitmap(int size) {
        // Null when no thumbnail source is set.
        return thumbnailSource != null ? thumbnailSource.getBitmap(size, size, false) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract boolean equals(Object o);

    @Override
    public abstract int getLayout();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads name and then thumbnail in this same order. Subclasses
        // append their fields after calling this method.
        dest.writeString(this.name);
        dest.writeParcelable(this.thumbnailSource, flags);
    }

    protected AbstractItem(Parcel in) {
        this.name = in.readString();
        this.thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }
}
