package ly.img.android.pesdk.ui.utils;

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A {@link FilteredDataSourceList} of items with an id.
 */
public class FilteredDataSourceIdItemList<T extends AbstractIdItem> extends FilteredDataSourceList<T> {

    /**
     * @return the visible item with this id, or null
     */
    public T findById(String id) {
        for (T item : this) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
