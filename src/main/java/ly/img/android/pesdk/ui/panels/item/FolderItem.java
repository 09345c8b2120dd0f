/*
 * Groups a list of id items under one folder entry with its own name and thumbnail. Each
 * constructor wraps the given list in a DataSourceIdItemList, which getItemList and contains then
 * serve. isOpen is a plain flag that the caller toggles through setOpen. Constructors without a
 * unique name get a fresh random UUID as their id, and the wrapped list is written after the
 * superclass fields and read back with the AbstractIdItem class loader.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.UUID;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;

/**
 * FolderItem
 */
public class FolderItem<T extends AbstractIdItem> extends AbstractIdItem {
    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel source) {
            return new FolderItem(source);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
    private DataSourceIdItemList<T> itemList;
    private boolean isOpen = false;

    /**
     * Takes a random id, so two folders built from the same arguments get different ids, and the
     * id changes between runs. Use a uniqueName constructor when the id must stay stable.
     */
    public FolderItem(int nameId, ImageSource thumbnailSource, List<T> itemList) {
        super(getRandomId(), nameId, thumbnailSource);

        this.itemList = new DataSourceIdItemList<T>(itemList);
    }

    public FolderItem(String uniqueName, int nameId, ImageSource thumbnailSource, List<T> itemList) {
        super(uniqueName, nameId, thumbnailSource);

        this.itemList = new DataSourceIdItemList<T>(itemList);
    }

    public FolderItem(String name, ImageSource thumbnailSource, List<T> itemList) {
        super(getRandomId(), name, thumbnailSource);

        this.itemList = new DataSourceIdItemList<T>(itemList);
    }

    public FolderItem(String uniqueName, String name, ImageSource thumbnailSource, List<T> itemList) {
        super(uniqueName, name, thumbnailSource);

        this.itemList = new DataSourceIdItemList<T>(itemList);
    }

    /**
     * Returns a random id.
     *
     * @return a string as id
     */
    private static String getRandomId() {
        return UUID.randomUUID().toString();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Returns 0 when no list is set instead of failing.
     */
    public int getFolderSize() {
        return itemList == null ? 0 : itemList.size();
    }

    public DataSourceIdItemList<T> getItemList() {
        return itemList;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_folder;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches by id only, through findById, so any item with an equal id counts as contained.
     */
    public boolean contains(AbstractIdItem dataSourceItem) {
        return getItemList().findById(dataSourceItem.getId()) != null;
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return FolderViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isOpen is not written, so a folder rebuilt from a Parcel starts closed.
        super.writeToParcel(dest, flags);
        dest.writeList(this.itemList);
    }

    protected FolderItem(Parcel in) {
        super(in);
        this.itemList = DataSourceIdItemList.createTypedDataSourceIdItemList(in, AbstractIdItem.class.getClassLoader());
    }
}
