/*
 * Keeps a MenuToolPanel in step with editor state. Undo, redo and history creation call
 * onHistoryChanged with the current HistoryState, and a tool stack change arms a TimeOutObject
 * whose callback passes the UiStateMenu to changeQuickOptionVisibility. Every event here is
 * delivered on the main thread, and the timer field is shared by add and the tool stack handler.
 * add replays both handlers for events already present in initStates.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $MenuToolPanel_EventAccessor extends $EventSet implements
    $EventCall_HistoryState_UNDO.MainThread<MenuToolPanel> ,
    $EventCall_HistoryState_REDO.MainThread<MenuToolPanel> ,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<MenuToolPanel> ,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<MenuToolPanel>  {

    /**
     * Empty: the menu panel takes no synchronous events.
     */
    private static final String[] eventNames = {

    };
    private static final String[] mainThreadEventNames = {
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "HistoryState.HISTORY_CREATED",
        "UiStateMenu.TOOL_STACK_CHANGED",
    };

    /**
     * The quick option visibility changes only when this timer calls onTimeOut, not in the event
     * handler itself.
     */
    private TimeOutObject<MenuToolPanel> changeQuickOptionVisibility = new TimeOutObject<MenuToolPanel>().setCallback(new TimeOutObject.Callback<MenuToolPanel>() {
        @Override
        public void onTimeOut(MenuToolPanel object) {
            object.changeQuickOptionVisibility(getStateModel(UiStateMenu.class));
        }
    });

    @Override
    public synchronized void add(Object rawObject) {
        final MenuToolPanel object = (MenuToolPanel) rawObject;
        super.add(object);
        // Posted to the main thread because the live handler for this event also arms the timer
        // there.
        if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    changeQuickOptionVisibility.setTimeOut(30, object);
                }
            });
        }
        // One onHistoryChanged call covers any combination of the three recorded history states.
        if (initStates.contains("HistoryState.UNDO") || initStates.contains("HistoryState.REDO") || initStates.contains("HistoryState.HISTORY_CREATED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onHistoryChanged(getStateModel(HistoryState.class));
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
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(MenuToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_HistoryState_REDO_MAIN_TREAD(MenuToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(MenuToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
    }

    /**
     * Re-arms the shared timer with 30 and the panel each time the tool stack changes.
     */
    @Override
    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(MenuToolPanel object) {
        changeQuickOptionVisibility.setTimeOut(30, object);
    }
}
