/*
 * The same list as HorizontalListView, with a vertical layout.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * A list of {@link ly.img.android.pesdk.ui.adapter.DataSourceListAdapter} entries in a column.
 */
public class VerticalListView extends HorizontalListView {

    public VerticalListView(Context context) {
        this(context, null);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This override is the only difference from the parent; the constructors pass null and 0 as
     * the defaults.
     */
    @Override
    protected int getOrientation() {
        return LinearLayoutManager.VERTICAL;
    }
}
