/*
 * A DataSourceArrayList of id items that can be parcelled and searched by id. writeToParcel writes
 * the elements with Parcel.writeList, and createTypedDataSourceIdItemList reads them back with
 * readList into a new list. When CREATOR restores a list, it passes AbstractIdItem's class loader.
 * findById walks the list in order and, when asked, goes down into FolderItem lists depth-first.
 */
package ly.img.android.pesdk.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * A list of items that have an id, which can be found by it.
 */
public class DataSourceIdItemList<T extends AbstractIdItem> extends DataSourceArrayList<T> implements Parcelable {

    public static final Parcelable.Creator<DataSourceIdItemList> CREATOR = new Parcelable.Creator<DataSourceIdItemList>() {
        @Override
        public DataSourceIdItemList createFromParcel(Parcel source) {
            return createTypedDataSourceIdItemList(source, AbstractIdItem.class.getClassLoader());
        }

        @Override
        public DataSourceIdItemList[] newArray(int size) {
            return new DataSourceIdItemList[size];
        }
    };

    public DataSourceIdItemList() {
        super();
    }

    public DataSourceIdItemList(List<T> items) {
        super();
        addAll(items);
    }

    public static <T extends AbstractIdItem> DataSourceIdItemList<T> createTypedDataSourceIdItemList(Parcel in, ClassLoader classLoader) {
        DataSourceIdItemList<T> list = new DataSourceIdItemList<>();
        // The class loader lets readList create the concrete item classes stored in the parcel.
        in.readList(list, classLoader);
        return list;
    }

    public T findById(String id) {
        return findById(id, false);
    }

    /**
     * @param searchInFolders also look into the items of the folders in this list
     * @return the first item with this id, or null
     */
    @SuppressWarnings("unchecked")
    public T findById(String id, boolean searchInFolders) {
        // A null id matches nothing, so null is returned before any getId is compared.
        if (id == null) {
            return null;
        }
        for (T item : this) {
            if (id.equals(item.getId())) {
                return item;
            }
            // A folder's own id is checked first, and only then its children, with deeper folders
            // followed because the recursive call passes true. For [A, F{B, C}, D] and id C, A and
            // F fail, then F's list yields C before D is reached.
            if (searchInFolders && item instanceof FolderItem) {
                AbstractIdItem found = ((FolderItem<?>) item).getItemList().findById(id, true);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }
}
