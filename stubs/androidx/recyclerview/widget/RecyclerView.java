/*
 * Stand-in for androidx.recyclerview's RecyclerView, which no registry here serves. It is the
 * served support-library RecyclerView, whose nested types (ViewHolder, Adapter, ItemAnimator, ...)
 * it hands on by inheritance.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
