/*
 * Feeds editor events into a FrameOptionToolPanel. A frame configuration change calls refresh
 * synchronously. On the main thread, history events update the panel from HistoryState, layer list
 * and selected layer changes call onLayerOrderChange, and tool stack changes arm a TimeOutObject
 * whose callback hands the UiStateMenu to changeQuickOptionVisibility. The timer field is shared
 * by add and the tool stack handler, and add replays each handler whose event already appears in
 * initStates.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $FrameOptionToolPanel_EventAccessor extends $EventSet implements
    $EventCall_FrameSettings_FRAME_CONFIG.Synchrony<FrameOptionToolPanel> ,
    $EventCall_HistoryState_UNDO.MainThread<FrameOptionToolPanel> ,
    $EventCall_HistoryState_REDO.MainThread<FrameOptionToolPanel> ,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<FrameOptionToolPanel> ,
    $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<FrameOptionToolPanel> ,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<FrameOptionToolPanel> ,
    $EventCall_LayerListSettings_LAYER_LIST.MainThread<FrameOptionToolPanel>  {

    /**
     * The single synchronous event; its handler, refresh, runs on whatever thread delivers it.
     */
    private static final String[] eventNames = {
        "FrameSettings.FRAME_CONFIG"
    };
    private static final String[] mainThreadEventNames = {
        "HistoryState.UNDO",
        "HistoryState.REDO",
        "HistoryState.HISTORY_CREATED",
        "LayerListSettings.SELECTED_LAYER",
        "UiStateMenu.TOOL_STACK_CHANGED",
        "LayerListSettings.LAYER_LIST",
    };

    /**
     * The quick option visibility changes in onTimeOut, once the timer fires, not directly in the
     * tool stack handler.
     */
    private TimeOutObject<FrameOptionToolPanel> changeQuickOptionVisibility = new TimeOutObject<FrameOptionToolPanel>().setCallback(new TimeOutObject.Callback<FrameOptionToolPanel>() {
        @Override
        public void onTimeOut(FrameOptionToolPanel object) {
            object.changeQuickOptionVisibility(getStateModel(UiStateMenu.class));
        }
    });

    @Override
    public synchronized void add(Object rawObject) {
        final FrameOptionToolPanel object = (FrameOptionToolPanel) rawObject;
        super.add(object);
        // Three history names lead to one posted onHistoryChanged call; this replay does not call
        // updateSeekBarView, which only the undo and redo handlers do.
        if (initStates.contains("HistoryState.UNDO") || initStates.contains("HistoryState.REDO") || initStates.contains("HistoryState.HISTORY_CREATED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onHistoryChanged(getStateModel(HistoryState.class));
                }
            });
        }
        // Layer list and selected layer changes share onLayerOrderChange, so either recorded
        // state, or both, triggers one call.
        if (initStates.contains("LayerListSettings.LAYER_LIST") || initStates.contains("LayerListSettings.SELECTED_LAYER")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onLayerOrderChange();
                }
            });
        }
        // Called directly inside the synchronized add on the caller's thread, matching the
        // synchronous delivery of FRAME_CONFIG.
        if (initStates.contains("FrameSettings.FRAME_CONFIG")) {
            object.refresh();
        }
        // Here the timer is armed from a runnable posted to the main thread, the thread the live
        // tool stack handler runs on.
        if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    changeQuickOptionVisibility.setTimeOut(30, object);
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
    public void $callEvent_FrameSettings_FRAME_CONFIG(FrameOptionToolPanel object) {
        object.refresh();
    }

    /**
     * Undo and redo also call updateSeekBarView after onHistoryChanged; history creation does not.
     */
    @Override
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(FrameOptionToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
        object.updateSeekBarView();
    }

    @Override
    public void $callEvent_HistoryState_REDO_MAIN_TREAD(FrameOptionToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
        object.updateSeekBarView();
    }

    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(FrameOptionToolPanel object) {
        object.onHistoryChanged(getStateModel(HistoryState.class));
    }

    @Override
    public void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(FrameOptionToolPanel object) {
        object.onLayerOrderChange();
    }

    @Override
    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(FrameOptionToolPanel object) {
        // Re-arms the shared timer with 30 and the panel; the visibility change waits for
        // onTimeOut.
        changeQuickOptionVisibility.setTimeOut(30, object);
    }

    @Override
    public void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(FrameOptionToolPanel object) {
        object.onLayerOrderChange();
    }
}
