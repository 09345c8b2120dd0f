/*
 * Routes editor state events to an AdjustmentToolPanel on the main thread. Undo, redo and history
 * creation refresh the panel's history buttons from the current HistoryState, and a reverted color
 * adjustment refreshes its seek bar. The two name arrays tell the inherited event set which events
 * this accessor answers and on which thread, and each main-thread name pairs with one _MAIN_TREAD
 * method below. When a panel is added, add replays the same handlers for any of these events
 * already recorded in initStates, so a panel registered later still starts in step.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $AdjustmentToolPanel_EventAccessor extends $EventSet implements
    $EventCall_HistoryState_UNDO.MainThread<AdjustmentToolPanel> ,
    $EventCall_HistoryState_REDO.MainThread<AdjustmentToolPanel> ,
    $EventCall_ColorAdjustmentSettings_STATE_REVERTED.MainThread<AdjustmentToolPanel> ,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<AdjustmentToolPanel>  {

    /**
     * Empty, so getSyncronEventNames reports no event to be delivered on the caller's thread.
     */
    private static final String[] eventNames = {

    };
    private static final String[] mainThreadEventNames = {
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "ColorAdjustmentSettings.STATE_REVERTED",
        "HistoryState.HISTORY_CREATED",
    };

    /**
     * The cast throws ClassCastException for anything other than an AdjustmentToolPanel, before
     * super.add is reached.
     */
    @Override
    public synchronized void add(Object rawObject) {
        final AdjustmentToolPanel object = (AdjustmentToolPanel) rawObject;
        super.add(object);
        // The three history events share one handler, so if initStates holds all three the button
        // refresh is posted once, not three times.
        if (initStates.contains("HistoryState.UNDO") || initStates.contains("HistoryState.REDO") || initStates.contains("HistoryState.HISTORY_CREATED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
                }
            });
        }
        if (initStates.contains("ColorAdjustmentSettings.STATE_REVERTED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updateSeekBar();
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
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(AdjustmentToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_HistoryState_REDO_MAIN_TREAD(AdjustmentToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_ColorAdjustmentSettings_STATE_REVERTED_MAIN_TREAD(AdjustmentToolPanel object) {
        object.updateSeekBar();
    }

    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(AdjustmentToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }
}
