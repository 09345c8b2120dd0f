package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.LevelProgress;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Holds the export and preview flags plus the leveled export progress, and fires events only when
 * a flag actually changes.
 */
public class ProgressState extends ImglyState {
    private AtomicBoolean exportRunning = new AtomicBoolean(false);
    private AtomicBoolean previewBusy = new AtomicBoolean(false);
    private LevelProgress levelProgress = new LevelProgress();

    @Deprecated
    public interface OnImageSaveProgress {
        void onImageSaveProgress(float progress);
    }

    public interface OnResultSaveProgress {
        void onResultSaveProgress(float progress);
    }

    private OnResultSaveProgress onResultSaveProgressCallback = null;
    /**
     * Posted to the main thread on each progress report. It reads the progress when it runs, not
     * when it was posted, so a delayed run reports the latest value.
     */
    private ThreadUtils.MainThreadRunnable updateProgressCallback = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
            // Copied to a local so that clearing the callback between the null check and the call
            // cannot cause a NullPointerException.
            OnResultSaveProgress callback = onResultSaveProgressCallback;
            if (callback != null) {
                callback.onResultSaveProgress(getExportProgress());
            }
        }
    };

    /**
     * Sets a progress callback of the legacy type, forwarded as a {@link OnResultSaveProgress}.
     */
    public void setOnImageSaveProgressCallback(final OnImageSaveProgress onImageSaveProgressCallback) {
        // The bound method reference requires a non-null argument; passing null throws a
        // NullPointerException here. To clear the callback, call
        // setOnResultSaveProgressCallback(null).
        this.onResultSaveProgressCallback = onImageSaveProgressCallback::onImageSaveProgress;
    }

    /**
     * Sets the callback that receives the export progress on the main thread.
     */
    public void setOnResultSaveProgressCallback(final OnResultSaveProgress onResultSaveProgressCallback) {
        this.onResultSaveProgressCallback = onResultSaveProgressCallback;
    }

    public static final class Event {
        private static final String CLASS = "ProgressState.";

        public static final String PREVIEW_BUSY = CLASS + "PREVIEW_BUSY";
        public static final String PREVIEW_IDLE = CLASS + "PREVIEW_IDLE";

        public static final String EXPORT_START = CLASS + "EXPORT_START";
        public static final String EXPORT_PROGRESS = CLASS + "EXPORT_PROGRESS";
        public static final String EXPORT_FINISH = CLASS + "EXPORT_FINISH";
    }

    /**
     * Sets if the main ui need to show a spinner.
     *
     * @param busy preview is working
     */
    public void setPreviewBusy(boolean busy) {
        // This only succeeds on an actual change, so calling it twice with the same value
        // dispatches one event, not two.
        if (previewBusy.compareAndSet(!busy, busy)) {
            this.dispatchEvent(busy ? Event.PREVIEW_BUSY : Event.PREVIEW_IDLE);
        }
    }

    /**
     * Sets the flag if an export is running.
     * Dispatch a EXPORT_START event if the previous value was not equal.
     */
    public void notifyExportStart() {
        // Only the first start dispatches; repeated starts while an export is running stay silent.
        if (exportRunning.compareAndSet(false, true)) {
            this.dispatchEvent(Event.EXPORT_START);
        }
    }

    /**
     * Sets the flag if an export is running.
     * Dispatch a EXPORT_FINISH event if the previous value was not equal.
     */
    public synchronized void notifyExportFinish() {
        if (exportRunning.compareAndSet(true, false)) {
            this.dispatchEvent(Event.EXPORT_FINISH);
            // Reset after the dispatch, so EXPORT_FINISH listeners still read the final progress.
            // Nothing is reset if no export was running.
            levelProgress.reset();
        }
    }

    /**
     * Call this function with your progress to report it.
     *
     * @param level    is the current recursion level of your progress.
     * @param maxValue is the maximum value of your progress.
     * @param progress is the current progress of your real progress step.
     */
    public void setExportProgress(int level, long maxValue, long progress) {
        // EXPORT_PROGRESS is dispatched on every call, even when the value did not change.
        levelProgress.setLevelProgress(level, maxValue, progress);
        this.dispatchEvent(Event.EXPORT_PROGRESS);

        if (onResultSaveProgressCallback != null) {
            // The runnable checks the callback again, because it may be cleared before the post
            // runs.
            ThreadUtils.runOnMainThread(updateProgressCallback);
        }
    }

    /**
     * Call this function with your progress to report it.
     *
     * @param level    is the current recursion level of your progress.
     * @param maxValue is the maximum value of your progress.
     * @param progress is the current progress of your real progress step.
     */
    public void setExportProgress(int level, int maxValue, int progress) {
        // Widening to long loses nothing, so both overloads report identically.
        setExportProgress(level, (long) maxValue, (long) progress);
    }

    /**
     * Returns true if the export is running.
     * Please use the event {@link Event#EXPORT_START} and {@link Event#EXPORT_FINISH} and set a listener to
     * the {@link ProgressState} instead of calling this method.
     *
     * @return true if the export is running.
     */
    public boolean isExportRunning() {
        return exportRunning.get();
    }

    /**
     * Returns the current export progress.
     * Please use the event {@link Event#EXPORT_PROGRESS} and set a listener to
     * the {@link ProgressState} instead of calling this method.
     *
     * @return the current export progress.
     */
    public float getExportProgress() {
        return levelProgress.getProgressF();
    }
}
