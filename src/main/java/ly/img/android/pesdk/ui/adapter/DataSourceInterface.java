package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * An entry of a list that a {@link DataSourceListAdapter} shows.
 */
public interface DataSourceInterface extends Parcelable {
    /**
     * @return the layout of the entry's view
     */
    int getLayout();

    /**
     * @param flavor the kind of list that shows the entry
     * @return the layout of the entry's view in that kind of list
     */
    int getLayout(String flavor);

    String getName();

    boolean isSelectable();

    boolean isDirty();

    void setDirtyFlag(boolean dirty);

    /**
     * Called after the view holder bound the entry to its view.
     */
    void onBind(View view);

    Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass();
}
