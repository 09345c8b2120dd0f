package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * Simple ViewHolder for a divider, it binds no data.
 */
public class DividerViewHolder extends DataSourceListAdapter.DataSourceViewHolder<Object, Void> {

    /**
     * Construct a DividerViewHolder
     *
     * @param itemView The root view to bind against
     */
    public DividerViewHolder(View itemView) {
        // Binds no data and ignores selection; the view stays exactly as inflated.
        super(itemView);

    }

    @Override
    protected void bindData(Object data) { }

    @Override
    public void setSelectedState(boolean isSelected) { }
}
