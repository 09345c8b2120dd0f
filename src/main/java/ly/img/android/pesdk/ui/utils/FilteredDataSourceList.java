package ly.img.android.pesdk.ui.utils;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * A list that shows those items of a source list that its filter lets through. It follows changes
 * of a source that is a {@link DataSourceArrayList}.
 */
public class FilteredDataSourceList<T> extends DataSourceArrayList<T> {

    public interface Filter<T> {
        boolean isVisible(T item);
    }

    private List<T> source = new ArrayList<>();
    private Filter<T> filter = null;

    private final DataSourceArrayList.Callback sourceCallback = new DataSourceArrayList.ChangeCallback(this::update);

    public void setSource(List<T> source) {
        if (this.source instanceof DataSourceArrayList) {
            ((DataSourceArrayList<T>) this.source).removeCallback(sourceCallback);
        }
        this.source = source;
        if (source instanceof DataSourceArrayList) {
            ((DataSourceArrayList<T>) source).addCallback(sourceCallback);
        }
        update();
    }

    public List<T> getSource() {
        return source;
    }

    /**
     * @param filter the filter, or null to show every item of the source
     */
    public void setFilter(Filter<T> filter) {
        this.filter = filter;
        update();
    }

    protected void update() {
        ArrayList<T> visible = new ArrayList<>();
        for (T item : source) {
            if (filter == null || filter.isVisible(item)) {
                visible.add(item);
            }
        }
        set(visible);
    }
}
