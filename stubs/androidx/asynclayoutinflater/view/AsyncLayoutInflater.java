/*
 * Stand-in for androidx.asynclayoutinflater's AsyncLayoutInflater, which no registry here serves.
 * It hands on to the served support-library class, which inflates on a worker thread.
 */
package androidx.asynclayoutinflater.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AsyncLayoutInflater {
    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }

    private final android.support.v4.view.AsyncLayoutInflater inflater;

    public AsyncLayoutInflater(Context context) {
        inflater = new android.support.v4.view.AsyncLayoutInflater(context);
    }

    public void inflate(int resid, ViewGroup parent, OnInflateFinishedListener callback) {
        inflater.inflate(resid, parent, callback::onInflateFinished);
    }
}
