/*
 * Shows an item's name as a text label in a list row and marks selection by scaling the whole row.
 * A click on contentHolder first dispatches selection and then dispatches the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;

/**
 * Simple ViewHolder to Display an {@link AbstractItem#getName() Item Name}.
 */
public class BlendModeViewHolder extends DataSourceListAdapter.DataSourceViewHolder<AbstractItem, Void> implements View.OnClickListener {

    /**
     * These scale factors are public, static and mutable, so changing them affects every
     * BlendModeViewHolder. The deselected value, 7/9, is about 0.778, so unselected rows are drawn
     * at roughly 78% of their width and height.
     */
    public static float SELECTED_SCALE_VALUE = 1F;
    public static float DESELECTED_SCALE_VALUE = 7F/9F;
    private final TextView textView;
    public final View contentHolder;

    /**
     * Construct a BlendModeViewHolder for a simple TextView
     *
     * @param itemView The root view to bind against
     */
    public BlendModeViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.label);
        // The layout must provide R.id.contentHolder because it is used without a null check.
        // R.id.label is optional and is null-checked in bindData.
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(AbstractItem data) {
        itemView.setContentDescription(data.getName());
        if (textView != null) {
            textView.setText(data.getName());
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
        // For example, a row that becomes deselected gets scale 7/9 on both axes, and a selected
        // row returns to 1.
        float scale = isSelected ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }

    @Override
    public void onClick(View v) {
        // Selection is dispatched before the click, so click handlers see the new selection.
        dispatchSelection();
        dispatchOnItemClick();
    }
}
