/*
 * A full-width horizontal progress bar for exports, hidden until an export runs.
 * onExportStateChanged shows or hides it from ProgressState and resets the bar to 0 on both start
 * and end. onExportProgressChanged maps the export progress onto a 0 to 1000 scale. Like the other
 * editor widgets, it registers with the StateHandler from its context while attached and
 * unregisters on detach.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Shows the progress of a running export; hidden while none runs.
 */
public class ProgressView extends FrameLayout {
    /**
     * With 1000 steps the bar shows progress in tenths of a percent; an export progress of 0.4567
     * becomes 457.
     */
    private static final int MAX = 1000;
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(MAX);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(progressBar, params);
        // Starts hidden, before any export state has arrived.
        setVisibility(GONE);
    }

    public int getProgress() {
        // The value is on the bar's 0 to 1000 scale, not a fraction.
        return progressBar.getProgress();
    }

    protected void onExportStateChanged(ProgressState progressState) {
        setVisibility(progressState.isExportRunning() ? VISIBLE : GONE);
        // Reset on both start and end, so a new export does not begin showing the last one's
        // progress.
        progressBar.setProgress(0);
    }

    protected void onExportProgressChanged(ProgressState progressState) {
        progressBar.setProgress(Math.round(progressState.getExportProgress() * MAX));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler.findInViewContext(getContext()).registerSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.findInViewContext(getContext()).unregisterSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }
}
