/*
 * Adds notification to ArrayList's mutators. Additions and replacements are reported after they
 * happen, and removals both before and after; set(List) refills the list quietly and reports one
 * listInvalid. Callbacks are kept in a CopyOnWriteArrayList, so a callback may add or remove
 * callbacks while it is being notified. ChangeCallback turns every after-change notification into
 * one Runnable.
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its callbacks (list adapters, filtered lists) about every change made
 * through add, addAll, set, remove and clear.
 */
public class DataSourceArrayList<T> extends ArrayList<T> {

    /**
     * An index refers to the list at the moment of the call: before-removal calls still see the
     * items, and the other calls see the list after the change. Range ends are exclusive.
     */
    public interface Callback {
        void listInvalid(List<?> data);

        void listItemChanged(List<?> data, int itemIndex);

        void listItemAdded(List<?> data, int itemIndex);

        void listItemsAdded(List<?> data, int fromIndex, int toIndex);

        void beforeListItemRemoved(List<?> data, int itemIndex);

        void beforeListItemsRemoved(List<?> data, int fromIndex, int toIndex);

        void listItemRemoved(List<?> data, int itemIndex);

        void listItemsRemoved(List<?> data, int fromIndex, int toIndex);
    }

    /**
     * Runs one action after every change of the list (nothing before a removal).
     */
    public static class ChangeCallback implements Callback {
        private final Runnable onChange;

        public ChangeCallback(Runnable onChange) {
            this.onChange = onChange;
        }

        @Override
        public void listInvalid(List<?> data) {
            onChange.run();
        }

        @Override
        public void listItemChanged(List<?> data, int itemIndex) {
            onChange.run();
        }

        @Override
        public void listItemAdded(List<?> data, int itemIndex) {
            onChange.run();
        }

        @Override
        public void listItemsAdded(List<?> data, int fromIndex, int toIndex) {
            onChange.run();
        }

        /**
         * Empty, so the action runs once per removal, after the item is gone.
         */
        @Override
        public void beforeListItemRemoved(List<?> data, int itemIndex) {
        }

        @Override
        public void beforeListItemsRemoved(List<?> data, int fromIndex, int toIndex) {
        }

        @Override
        public void listItemRemoved(List<?> data, int itemIndex) {
            onChange.run();
        }

        @Override
        public void listItemsRemoved(List<?> data, int fromIndex, int toIndex) {
            onChange.run();
        }
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    /** A list holding the given items, in their order. */
    public DataSourceArrayList(java.util.Collection<? extends T> items) {
        super(items);
    }

    /** Reads a list written with {@link Parcel#writeList}. */
    public static <T> DataSourceArrayList<T> createTypedDataSourceArrayList(Parcel in, ClassLoader classLoader) {
        DataSourceArrayList<T> list = new DataSourceArrayList<>();
        // The list is new and has no callbacks yet, so filling it notifies no one.
        in.readList(list, classLoader);
        return list;
    }

    public void addCallback(Callback callback) {
        // Adding the same callback twice keeps one entry, compared by equals, so it is never told
        // about one change twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Replaces the whole content with {@code items}; callbacks hear listInvalid once. */
    public void set(List<? extends T> items) {
        // The super calls skip the per-item notifications, so clearing and refilling send only the
        // single listInvalid below.
        super.clear();
        super.addAll(items);
        for (Callback callback : callbacks) {
            callback.listInvalid(this);
        }
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        for (Callback callback : callbacks) {
            // The new item is last, so after the add its index is size() - 1.
            callback.listItemAdded(this, size() - 1);
        }
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (Callback callback : callbacks) {
            callback.listItemAdded(this, index);
        }
    }

    /** toIndex is exclusive in listItemsAdded. */
    @Override
    public boolean addAll(Collection<? extends T> items) {
        // from is read before the add; for example, 3 items plus 2 gives listItemsAdded(3, 5). An
        // empty collection still notifies, with from equal to toIndex.
        int from = size();
        boolean added = super.addAll(items);
        for (Callback callback : callbacks) {
            callback.listItemsAdded(this, from, size());
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean added = super.addAll(index, items);
        for (Callback callback : callbacks) {
            // For an empty collection the reported range is empty, index to index.
            callback.listItemsAdded(this, index, index + items.size());
        }
        return added;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (Callback callback : callbacks) {
            callback.listItemChanged(this, index);
        }
        return old;
    }

    @Override
    public T remove(int index) {
        // Before-callbacks run while the item is still in the list at index, so they can still
        // read it.
        for (Callback callback : callbacks) {
            callback.beforeListItemRemoved(this, index);
        }
        // An index out of range throws here, after the before-callbacks have run, and no
        // listItemRemoved follows.
        T removed = super.remove(index);
        for (Callback callback : callbacks) {
            callback.listItemRemoved(this, index);
        }
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        // Only the first equal item is removed, through remove(int), so callbacks hear one
        // removal. A missing item notifies no one.
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        // The size is read first because it is 0 after super.clear(). An empty list still
        // notifies, with the range 0 to 0.
        int size = size();
        for (Callback callback : callbacks) {
            callback.beforeListItemsRemoved(this, 0, size);
        }
        super.clear();
        for (Callback callback : callbacks) {
            callback.listItemsRemoved(this, 0, size);
        }
    }
}
