/*
 * Represents one crop aspect choice in the transform tool, shown through CropViewHolder and always
 * selectable. When no name was given, its display name can be filled in lazily from the matching
 * CropAspectAsset in a ConfigMap. Parcelling writes nothing beyond the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.transform.R;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * CropItem
 */
public class CropAspectItem extends AbstractIdItem {
    public static final Parcelable.Creator<CropAspectItem> CREATOR = new Parcelable.Creator<CropAspectItem>() {
        @Override
        public CropAspectItem createFromParcel(Parcel source) {
            return new CropAspectItem(source);
        }

        @Override
        public CropAspectItem[] newArray(int size) {
            return new CropAspectItem[size];
        }
    };

    /**
     * Builds the free crop entry with the fixed id "imgly_crop_free" and the free crop string
     * resource.
     */
    private CropAspectItem() {
        super("imgly_crop_free", R.string.pesdk_transform_button_freeCrop);
    }

    public CropAspectItem(String id) {
        super(id);
    }

    public CropAspectItem(String id, int nameResId) {
        super(id, nameResId);
    }

    public CropAspectItem(String id, int nameResId, ImageSource imageSource) {
        super(id, nameResId, imageSource);
    }

    public CropAspectItem(String id, String name) {
        super(id, name);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_crop;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Only generates a name when none is stored. It looks up this item's asset via getData(config)
     * and stores its width and height as, for example, "16 : 9". That stored name is returned on
     * later calls even if config changes, and the result stays null when no asset is found.
     * setName only stores the string and does not touch the dirty flag.
     */
    public String getName(ConfigMap<CropAspectAsset> config) {
        if (getName() == null) {
            final CropAspectAsset aspectConfig = getData(config);
            if (aspectConfig != null) {
                setName(aspectConfig.getCropWidth() + " : " + aspectConfig.getCropHeight());
            }
        }
        return super.getName();
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CropViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CropAspectItem(Parcel in) {
        super(in);
    }
}
