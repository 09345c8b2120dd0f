/*
 * Routes ProgressState export start and finish events to an EditorRootView on the main thread;
 * both call onDisableStateChanged with the current ProgressState model. It registers no
 * synchronous events. When a view is added after either event is already recorded in initStates,
 * add replays the callback once so the view catches up.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $EditorRootView_EventAccessor extends $EventSet implements $EventCall_ProgressState_EXPORT_START.MainThread<EditorRootView>, $EventCall_ProgressState_EXPORT_FINISH.MainThread<EditorRootView> {

    /**
     * Empty: every event this set handles is delivered on the main thread.
     */
    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"ProgressState.EXPORT_START", "ProgressState.EXPORT_FINISH"};

    @Override
    public synchronized void add(Object rawObject) {
        final EditorRootView object = (EditorRootView) rawObject;
        super.add(object);
        // One replay covers both events, since both lead to the same call.
        if (initStates.contains("ProgressState.EXPORT_START") || initStates.contains("ProgressState.EXPORT_FINISH")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onDisableStateChanged($EditorRootView_EventAccessor.this.getStateModel(ProgressState.class));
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
    public void $callEvent_ProgressState_EXPORT_START_MAIN_TREAD(EditorRootView object) {
        object.onDisableStateChanged(getStateModel(ProgressState.class));
    }

    @Override
    public void $callEvent_ProgressState_EXPORT_FINISH_MAIN_TREAD(EditorRootView object) {
        object.onDisableStateChanged(getStateModel(ProgressState.class));
    }
}
