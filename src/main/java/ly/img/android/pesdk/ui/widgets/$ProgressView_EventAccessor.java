/*
 * Feeds ProgressState export events to a ProgressView on the main thread. Start and finish both
 * call onExportStateChanged, and progress calls onExportProgressChanged, each with the current
 * ProgressState model. No synchronous events are registered. When a view is added late, add
 * replays the state callback if start or finish is in initStates, and the progress callback if
 * progress is.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_PROGRESS;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $ProgressView_EventAccessor extends $EventSet implements $EventCall_ProgressState_EXPORT_START.MainThread<ProgressView>, $EventCall_ProgressState_EXPORT_PROGRESS.MainThread<ProgressView>, $EventCall_ProgressState_EXPORT_FINISH.MainThread<ProgressView> {

    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"ProgressState.EXPORT_START", "ProgressState.EXPORT_PROGRESS", "ProgressState.EXPORT_FINISH"};

    @Override
    public synchronized void add(Object rawObject) {
        final ProgressView object = (ProgressView) rawObject;
        super.add(object);
        // Start and finish share one replay because they map to the same method; it is posted
        // before the progress replay.
        if (initStates.contains("ProgressState.EXPORT_START") || initStates.contains("ProgressState.EXPORT_FINISH")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onExportStateChanged($ProgressView_EventAccessor.this.getStateModel(ProgressState.class));
                    }
                });

        }
        // This is checked independently, so both replays may be posted for one view.
        if (initStates.contains("ProgressState.EXPORT_PROGRESS")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onExportProgressChanged($ProgressView_EventAccessor.this.getStateModel(ProgressState.class));
                    }
                });

        }
    }

    @Override
    public String[] getSyncronEventNames() {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_ProgressState_EXPORT_START_MAIN_TREAD(ProgressView object) {
        // The handler receives no event payload; the view gets the ProgressState model instead.
        object.onExportStateChanged(getStateModel(ProgressState.class));
    }

    @Override
    public void $callEvent_ProgressState_EXPORT_PROGRESS_MAIN_TREAD(ProgressView object) {
        object.onExportProgressChanged(getStateModel(ProgressState.class));
    }

    @Override
    public void $callEvent_ProgressState_EXPORT_FINISH_MAIN_TREAD(ProgressView object) {
        object.onExportStateChanged(getStateModel(ProgressState.class));
    }
}
