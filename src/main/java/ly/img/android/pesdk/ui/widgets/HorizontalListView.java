/*
 * A RecyclerView for data source adapters, given a linear layout manager in its constructor. The
 * orientation comes from getOrientation, so a subclass can turn it into a vertical list. Because
 * the orientation is read during construction, an override must not depend on its own subclass's
 * fields. The scroll helpers map an item to its adapter position through
 * DataSourceListAdapter.getPosition. They do nothing when the adapter is of another type or the
 * position is negative.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * A list of {@link DataSourceListAdapter} entries in a row.
 */
public class HorizontalListView extends RecyclerView {
    /**
     * Kept as a field so scrollItemToPositionWithOffset can use the linear layout manager's offset
     * scroll.
     */
    protected final LinearLayoutManager layoutManager;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, getOrientation(), false);
        setLayoutManager(layoutManager);
    }

    /**
     * Whether added, removed and moved entries are animated.
     */
    public void setAnimated(boolean animated) {
        // Passing null removes the item animator, so changes are applied without animation.
        setItemAnimator(animated ? new android.support.v7.widget.DefaultItemAnimator() : null);
    }

    protected int getOrientation() {
        return LinearLayoutManager.HORIZONTAL;
    }

    private int positionOf(DataSourceInterface item) {
        Adapter adapter = getAdapter();
        // -1 marks that no position could be found, and both scroll methods skip it.
        return adapter instanceof DataSourceListAdapter ? ((DataSourceListAdapter) adapter).getPosition(item) : -1;
    }

    /**
     * Scrolls so far that the entry is shown.
     */
    public void scrollItemToVisibleArea(DataSourceInterface item) {
        int position = positionOf(item);
        if (position >= 0) {
            // Animated scroll that stops once the entry is on screen, unlike the immediate jump in
            // scrollItemToPositionWithOffset.
            smoothScrollToPosition(position);
        }
    }

    /**
     * Scrolls the entry to the given offset from the list's start.
     */
    public void scrollItemToPositionWithOffset(DataSourceInterface item, int offset) {
        int position = positionOf(item);
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }
}
