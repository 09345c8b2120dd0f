/*
 * Binds a crop mask entry to a list cell. The item's name goes to the label and to the content
 * description. The content holder carries both the selected state and the click handling. A click
 * dispatches selection first and then the item click to the adapter.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.CropMaskItem;
import ly.img.android.pesdk.ui.transform.R;

/**
 * Shows a masked crop: the mask shape (drawn by the layout's mask view) and its name.
 */
public class CropMaskViewHolder extends DataSourceListAdapter.DataSourceViewHolder<CropMaskItem, Void> implements View.OnClickListener {
    private final TextView textView;
    public final View contentHolder;

    public CropMaskViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(CropMaskItem data) {
        itemView.setContentDescription(data.getName());
        // The label view is optional in the layout, so a cell without one still gets its content
        // description.
        if (textView != null) {
            textView.setText(data.getName());
        }
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
