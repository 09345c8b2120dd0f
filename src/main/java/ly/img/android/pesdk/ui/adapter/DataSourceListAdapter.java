/*
 * Flattens a data list into the rows of a RecyclerView: each entry becomes a row, and the items of
 * an open FolderItem follow it directly. Each distinct pair of layout and view-holder class gets
 * one view type, and the holder is built reflectively through its View constructor. Binding shows
 * the selected look for the single selected, selectable entry, clears the entry's dirty flag and
 * starts optional async data on one background thread. A DataSourceArrayList source is watched so
 * that its changes rebuild the rows, and holders register for state events while they are
 * attached.
 */
package ly.img.android.pesdk.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Shows a list of {@link DataSourceInterface} entries, each in the view and view holder the entry
 * names. It keeps one selected entry, hands clicks to its listener, follows changes of a
 * {@link DataSourceArrayList} and shows the entries of an open {@link FolderItem} after it.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.DataSourceViewHolder> {

    /**
     * One worker shared by all adapters, so createAsyncData calls run one after another, in the
     * order the binds were made.
     */
    private static final ExecutorService ASYNC_DATA_WORKER = Executors.newSingleThreadExecutor();

    public interface OnItemClickListener<T> {
        void onItemClick(T entity);
    }

    private List<? extends DataSourceInterface> data = new ArrayList<>();
    /**
     * The rows actually shown, meaning the data entries plus the items of open folders; every
     * adapter position indexes this list, not data.
     */
    private final ArrayList<DataSourceInterface> visible = new ArrayList<>();
    /**
     * The index is the view type, and each element is {layout id, holder class}. The table only
     * grows, so a view type keeps its meaning for the adapter's lifetime.
     */
    private final ArrayList<Object[]> viewTypes = new ArrayList<>();
    private DataSourceInterface selection = null;
    private OnItemClickListener onItemClickListener = null;
    private boolean useVerticalLayout = false;

    /**
     * Rebuilds the rows whenever the watched DataSourceArrayList reports a change.
     */
    private final DataSourceArrayList.Callback dataCallback = new DataSourceArrayList.ChangeCallback(this::updateVisible);

    public void setData(List<? extends DataSourceInterface> data) {
        // The callback is removed from the old list first, so a replaced list no longer refreshes
        // this adapter.
        if (this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.data).removeCallback(dataCallback);
        }
        // Null is treated as an empty list.
        this.data = data != null ? data : new ArrayList<DataSourceInterface>();
        if (this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.data).addCallback(dataCallback);
        }
        updateVisible();
    }

    public void setOnItemClickListener(OnItemClickListener<?> listener) {
        this.onItemClickListener = listener;
    }

    public void setUseVerticalLayout(boolean useVerticalLayout) {
        this.useVerticalLayout = useVerticalLayout;
        notifyDataSetChanged();
    }

    public DataSourceInterface getSelection() {
        return selection;
    }

    public void setSelection(DataSourceInterface item) {
        setSelection(item, false);
    }

    /**
     * @param item       the entry to select, or null for none
     * @param openFolder open the folder that holds the entry, if it is inside one
     */
    public void setSelection(DataSourceInterface item, boolean openFolder) {
        // The search runs only when the item is not a top-level entry. Every folder holding the
        // item is opened, and the rows are rebuilt so the item has a position before it is
        // invalidated.
        if (openFolder && item != null && !data.contains(item)) {
            for (DataSourceInterface entry : data) {
                if (entry instanceof FolderItem && ((FolderItem<?>) entry).getItemList().contains(item)) {
                    ((FolderItem<?>) entry).setOpen(true);
                }
            }
            updateVisible();
        }
        DataSourceInterface old = selection;
        selection = item;
        // Both the old and the new selection are redrawn so the old row loses its selected look; a
        // null entry or an entry without a row is skipped.
        invalidateItem(old);
        invalidateItem(item);
    }

    /**
     * Redraws the entry's view, if it is shown.
     */
    public void invalidateItem(DataSourceInterface item) {
        // An entry inside a closed folder has no row, so nothing is notified for it.
        int index = item != null ? visible.indexOf(item) : -1;
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public int getPosition(DataSourceInterface item) {
        return visible.indexOf(item);
    }

    /**
     * Opens or closes a clicked folder, then hands the entry to the click listener.
     */
    @SuppressWarnings("unchecked")
    public void dispatchOnItemClick(DataSourceInterface item) {
        if (item instanceof FolderItem) {
            FolderItem<?> folder = (FolderItem<?>) item;
            // A folder toggles on every click and still reaches the listener, so the listener sees
            // folder clicks as well.
            folder.setOpen(!folder.isOpen());
            updateVisible();
        }
        if (onItemClickListener != null && item != null) {
            onItemClickListener.onItemClick(item);
        }
    }

    protected void updateVisible() {
        // Example: data [A, F(open: x, y), B] gives the rows A, F, x, y, B, and with F closed it
        // gives A, F, B. Only one folder level is expanded.
        visible.clear();
        for (DataSourceInterface entry : data) {
            visible.add(entry);
            if (entry instanceof FolderItem && ((FolderItem<?>) entry).isOpen()) {
                visible.addAll(((FolderItem<?>) entry).getItemList());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataSourceInterface item = visible.get(position);
        int layout = item.getLayout();
        Class<?> holderClass = item.getViewHolderClass();
        // Linear search on both layout and holder class; for example, two entries with layout L
        // and holder H share type 0, while a third with L and holder K gets type 1.
        for (int i = 0; i < viewTypes.size(); i++) {
            Object[] type = viewTypes.get(i);
            if ((Integer) type[0] == layout && type[1] == holderClass) {
                return i;
            }
        }
        viewTypes.add(new Object[]{layout, holderClass});
        return viewTypes.size() - 1;
    }

    @Override
    public DataSourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object[] type = viewTypes.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate((Integer) type[0], parent, false);
        DataSourceViewHolder holder;
        try {
            // The holder class needs a public constructor that takes one View; any failure to find
            // or call it becomes a RuntimeException naming the class.
            holder = (DataSourceViewHolder) ((Class<?>) type[1]).getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("Can't create view holder " + type[1], e);
        }
        holder.adapter = this;
        // A holder that sets receiveTouches to false gets a view that is neither clickable nor
        // focusable.
        if (!holder.receiveTouches) {
            view.setClickable(false);
            view.setFocusable(false);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(DataSourceViewHolder holder, int position) {
        DataSourceInterface item = visible.get(position);
        // Set before bind so that bindData sees the layout orientation.
        holder.isInVerticalLayout = useVerticalLayout;
        holder.bind(item);
        // The selection is compared with equals, and an unselectable entry never shows as selected
        // even when it is the selection.
        holder.setSelectedState(item.isSelectable() && item.equals(selection));
        item.onBind(holder.itemView);
        // The dirty flag is cleared after every bind.
        item.setDirtyFlag(false);
    }

    @Override
    public void onViewAttachedToWindow(DataSourceViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(DataSourceViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    /**
     * Holds the view of one entry.
     *
     * @param <DATA>       the entry type
     * @param <ASYNC_DATA> what {@link #createAsyncData} makes off the main thread for the entry
     */
    public static abstract class DataSourceViewHolder<DATA, ASYNC_DATA> extends RecyclerView.ViewHolder {
        protected final float uiDensity;
        protected final StateHandler stateHandler;
        protected boolean receiveTouches = true;
        protected boolean isInVerticalLayout = false;
        protected boolean isAttached = false;
        private DataSourceListAdapter adapter;
        private DATA data;
        private int bindCount = 0;

        public DataSourceViewHolder(View itemView) {
            super(itemView);
            uiDensity = Resources.getSystem().getDisplayMetrics().density;
            StateHandler found = null;
            try {
                found = StateHandler.findInViewContext(itemView.getContext());
            } catch (StateHandler.StateHandlerNotFoundException ignored) {
                // A list outside of the editor has no state handler.
            }
            stateHandler = found;
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }

        public DATA getData() {
            return data;
        }

        protected abstract void bindData(DATA data);

        /**
         * Runs off the main thread; its result is handed to {@link #bindData(Object, Object)}.
         *
         * @return the data, or null for none
         */
        protected ASYNC_DATA createAsyncData(DATA data) {
            return null;
        }

        protected void bindData(DATA data, ASYNC_DATA asyncData) {
        }

        public abstract void setSelectedState(boolean selected);

        final void bind(final DATA data) {
            this.data = data;
            // Each bind takes a new number; an async result is applied only if no later bind has
            // happened, so a recycled view never shows async data of an entry it held before.
            final int bind = ++bindCount;
            // The synchronous part runs first, so the row has content before any async data
            // arrives.
            bindData(data);
            ASYNC_DATA_WORKER.execute(() -> {
                // Runs on the shared worker thread; a null result is never applied.
                final ASYNC_DATA asyncData = createAsyncData(data);
                if (asyncData != null) {
                    // Posting to the item view brings the result back to the main thread, where
                    // the bind counter is checked.
                    itemView.post(() -> {
                        if (bind == bindCount) {
                            bindData(data, asyncData);
                        }
                    });
                }
            });
        }

        void onAttached() {
            isAttached = true;
            // A holder outside the editor has no state handler and never registers.
            if (stateHandler != null) {
                stateHandler.registerSettingsEventListener(this);
            }
        }

        void onDetached() {
            isAttached = false;
            if (stateHandler != null) {
                stateHandler.unregisterSettingsEventListener(this);
            }
        }

        /**
         * Makes the bound entry the adapter's selection.
         */
        protected void dispatchSelection() {
            // Only a selectable entry can become the selection, and the adapter then redraws both
            // the old and the new row.
            if (adapter != null && data instanceof DataSourceInterface && ((DataSourceInterface) data).isSelectable()) {
                adapter.setSelection((DataSourceInterface) data);
            }
        }

        protected void dispatchOnItemClick() {
            if (adapter != null && data instanceof DataSourceInterface) {
                adapter.dispatchOnItemClick((DataSourceInterface) data);
            }
        }

        /**
         * Redraws the bound entry in this view. No change notice goes to the list: an event
         * replayed as the view attaches comes while the list lays it out, when it refuses one.
         */
        protected void dispatchInvalidate() {
            // Rebinding also restarts the async data for the same entry, and any older pending
            // result is then dropped by the bind counter.
            if (data != null) {
                bind(data);
            }
        }
    }
}
