/*
 * Connects a BrushToolPanel to editor events. Undo, redo and history creation refresh the history
 * buttons from HistoryState, and a brush color change updates the color item, all on the main
 * thread. The end of a layer touch is handled synchronously by arming a TimeOutObject whose
 * callback passes the UiStateMenu to saveHistoryOnTouchEnd. The timer is a field of this accessor,
 * shared by every touch-end event and by add, and add replays the matching handlers for events
 * already present in initStates.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_BrushSettings_COLOR;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $BrushToolPanel_EventAccessor extends $EventSet implements
    $EventCall_HistoryState_UNDO.MainThread<BrushToolPanel> ,
    $EventCall_HistoryState_REDO.MainThread<BrushToolPanel> ,
    $EventCall_BrushSettings_COLOR.MainThread<BrushToolPanel> ,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<BrushToolPanel> ,
    $EventCall_EditorShowState_LAYER_TOUCH_END.Synchrony<BrushToolPanel>  {

    /**
     * Synchronous events go to the handler without a _MAIN_TREAD suffix; the string must match the
     * one checked in add.
     */
    private static final String[] eventNames = {
        "EditorShowState.LAYER_TOUCH_END"
    };
    private static final String[] mainThreadEventNames = {
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "BrushSettings.COLOR",
        "HistoryState.HISTORY_CREATED",
    };

    /**
     * Holds the panel-specific callback: the history save happens in onTimeOut, not in the event
     * handler itself, so it runs only once the timer armed with setTimeOut fires.
     */
    private TimeOutObject<BrushToolPanel> saveHistoryOnTouchEnd = new TimeOutObject<BrushToolPanel>().setCallback(new TimeOutObject.Callback<BrushToolPanel>() {
        @Override
        public void onTimeOut(BrushToolPanel object) {
            object.saveHistoryOnTouchEnd(getStateModel(UiStateMenu.class));
        }
    });

    @Override
    public synchronized void add(Object rawObject) {
        final BrushToolPanel object = (BrushToolPanel) rawObject;
        super.add(object);
        if (initStates.contains("HistoryState.UNDO") || initStates.contains("HistoryState.REDO") || initStates.contains("HistoryState.HISTORY_CREATED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
                }
            });
        }
        // Unlike the other replays, the timer is armed directly on the calling thread, matching
        // the synchronous delivery of this event.
        if (initStates.contains("EditorShowState.LAYER_TOUCH_END")) {
            saveHistoryOnTouchEnd.setTimeOut(30, object);
        }
        if (initStates.contains("BrushSettings.COLOR")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updateColorItem();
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
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(BrushToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_HistoryState_REDO_MAIN_TREAD(BrushToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_BrushSettings_COLOR_MAIN_TREAD(BrushToolPanel object) {
        object.updateColorItem();
    }

    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(BrushToolPanel object) {
        object.onHistoryButtonStateChanged(getStateModel(HistoryState.class));
    }

    /**
     * Each touch end re-arms the same shared timer with 30 and the panel rather than saving
     * history at once.
     */
    @Override
    public void $callEvent_EditorShowState_LAYER_TOUCH_END(BrushToolPanel object) {
        saveHistoryOnTouchEnd.setTimeOut(30, object);
    }
}
