package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;

/**
 * Simple ViewHolder to Display an {@link ly.img.android.pesdk.ui.panels.item.AbstractItem#getName() Item Name} and
 * a colored view with {@link ColorItem#getData()}.
 */
public class ColorViewHolder extends DataSourceListAdapter.DataSourceViewHolder<ColorItem, Void> implements View.OnClickListener {

    private final TextView textView;
    private final View colorView;
    public final View contentHolder;
    private final View itemOptionIcon;
    private ColorItem currentItem;
    private ColorPipetteState colorPipetteState;

    /**
     * Construct a ColorViewHolder for a simple TextView
     *
     * @param itemView The root view to bind against
     */
    public ColorViewHolder(View itemView) {
        super(itemView);

        // Read once here; the pipette callbacks take position and color from this state.
        colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);

        // Label, color view and option icon are optional; contentHolder is required.
        textView = (TextView) itemView.findViewById(R.id.label);
        colorView = itemView.findViewById(R.id.colorView);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        itemOptionIcon = itemView.findViewById(R.id.itemOptionIcon);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(ColorItem data) {
        // Kept so the pipette callbacks can reach the item bound last.
        currentItem = data;
        itemView.setContentDescription(data.getName());
        if (textView != null) {
            textView.setText(data.getName());
        }
        if (colorView != null) {
            // data.getData() must not be null here.
            colorView.setBackgroundColor(data.getData().getColor());
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (itemOptionIcon != null) {
            // GONE removes the icon from layout for every deselected item.
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(isSelected);
    }

    /**
     * For {@link ColorPipetteItem}'s this will be called if a external pipette position changes.
     * This position marks the current center of the extracting position of the currently pointed color.
     */
    protected void onPositionChanged() {
        // Only the selected, attached holder updates its item, so a deselected or detached holder
        // never writes the pipette position.
        if (contentHolder.isSelected() && isAttached) {
            // Read into a local so the type check and the cast use the same item.
            ColorItem currentItem = this.currentItem;
            if (currentItem instanceof ColorPipetteItem) {
                ColorPipetteItem colorPipetteItem = ((ColorPipetteItem) currentItem);
                colorPipetteItem.setPipettePositionX(colorPipetteState.getPositionX());
                colorPipetteItem.setPipettePositionY(colorPipetteState.getPositionY());
            }
        }
    }

    /**
     * For {@link ColorPipetteItem}'s this will be called if the smoothed pipette color changes.
     */
    protected void onColorValueChanged() {
        // Same guard as onPositionChanged.
        if (contentHolder.isSelected() && isAttached) {
            ColorItem currentItem = this.currentItem;
            if (currentItem instanceof ColorPipetteItem) {
                ColorPipetteItem colorPipetteItem = ((ColorPipetteItem) currentItem);
                colorPipetteItem.setColor(colorPipetteState.getSmoothColor());
                // Only a color change triggers a redraw; a position change alone does not.
                dispatchInvalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
