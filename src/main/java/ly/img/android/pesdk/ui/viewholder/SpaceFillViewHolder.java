/*
 * Sizes a spacer cell from a SpaceItem: the item size becomes the height in a vertical list and
 * the width in a horizontal one, and the other dimension fills the parent.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

/**
 * A Holder that spaces the list
 */
public class SpaceFillViewHolder extends DataSourceListAdapter.DataSourceViewHolder<SpaceItem, Void> {

    /**
     * The constructor of the SpaceFillViewHolder
     *
     * @param itemView the view to display
     */
    public SpaceFillViewHolder(View itemView) {
        super(itemView);
        // Turns off touch handling inherited from the base holder for spacer cells.
        receiveTouches = false;
    }

    @Override
    protected void bindData(SpaceItem item) {

        int size = item.getSize();

        // For example, size 40 gives a MATCH_PARENT x 40 cell vertically and a 40 x MATCH_PARENT
        // cell horizontally.
        if (isInVerticalLayout) {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, size
            ));
        } else {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    size, RelativeLayout.LayoutParams.MATCH_PARENT)
            );
        }

    }

    @Override
    public void setSelectedState(boolean selected) {
        // nothing todo
    }
}
