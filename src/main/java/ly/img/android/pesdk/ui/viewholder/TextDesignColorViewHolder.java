/*
 * Shows a ColorItem as a swatch plus label: binding sets the color view's background to the item
 * color and the label to its name. Clicks on the content holder dispatch the item click first and
 * then selection, and the selected state is mirrored only on the content holder.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.text_design.R;

/**
 * ViewHolder that shows a color item with its label.
 */
public class TextDesignColorViewHolder extends DataSourceListAdapter.DataSourceViewHolder<ColorItem, Void>
        implements View.OnClickListener {
    private final View colorView;
    private final TextView labelView;
    private final View contentHolder;

    private AssetConfig assetConfig;

    /**
     * The constructor of the TextDesignColorViewHolder
     *
     * @param itemView the view to display
     */
    public TextDesignColorViewHolder(View itemView) {
        super(itemView);
        colorView = itemView.findViewById(R.id.colorView);
        labelView = itemView.findViewById(R.id.label);
        // All three child views are used without null checks, so the layout must provide each of
        // them.
        contentHolder = itemView.findViewById(R.id.contentHolder);

        contentHolder.setOnClickListener(this);

        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    }

    @Override
    protected void bindData(ColorItem data) {
        // The full ARGB value is used, so the item's alpha carries straight into the background.
        colorView.setBackgroundColor(data.getData().getColor());
        labelView.setText(data.getName());
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        dispatchOnItemClick();
        dispatchSelection();
    }

}
