/*
 * Routes editor state events to a TextDesignOptionToolPanel. Config and layer touch-end events are
 * handled on the delivering thread, while history, double-tap, layer-list and tool-stack events go
 * to the _MAIN_TREAD methods. add registers a panel and replays handlers for names already in
 * initStates. Two TimeOutObject fields delay the touch-end history save and the quick-option
 * visibility change by 30, and each callback fetches UiStateMenu from this set when it fires.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_DOUBLE_TAPPED;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_TextDesignLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $TextDesignOptionToolPanel_EventAccessor extends $EventSet implements $EventCall_HistoryState_UNDO.MainThread<TextDesignOptionToolPanel>,
  $EventCall_HistoryState_REDO.MainThread<TextDesignOptionToolPanel>, $EventCall_HistoryState_HISTORY_CREATED
  .MainThread<TextDesignOptionToolPanel>,
  $EventCall_TextDesignLayerSettings_CONFIG.Synchrony<TextDesignOptionToolPanel>, $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED
  .MainThread<TextDesignOptionToolPanel>,
  $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<TextDesignOptionToolPanel>, $EventCall_EditorShowState_LAYER_TOUCH_END
  .Synchrony<TextDesignOptionToolPanel>,
  $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<TextDesignOptionToolPanel>, $EventCall_LayerListSettings_LAYER_LIST
  .MainThread<TextDesignOptionToolPanel> {
    /**
     * These names pair with the handlers that lack the _MAIN_TREAD suffix, and
     * getSyncronEventNames returns the array.
     */
    private static final String[] eventNames = {"TextDesignLayerSettings.CONFIG", "EditorShowState.LAYER_TOUCH_END"};
    /**
     * These names pair with the _MAIN_TREAD handlers. LAYER_DOUBLE_TAPPED has no replay branch in
     * add, so a newly added panel reacts only to later double taps.
     */
    private static final String[] mainThreadEventNames = {"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "EditorShowState.LAYER_DOUBLE_TAPPED", "LayerListSettings.SELECTED_LAYER", "UiStateMenu.TOOL_STACK_CHANGED", "LayerListSettings.LAYER_LIST"};
    /**
     * Armed by both the touch-end replay in add and the LAYER_TOUCH_END handler, and the panel
     * receives the UiStateMenu current when the callback runs.
     */
    private TimeOutObject<TextDesignOptionToolPanel> saveHistoryOnTouchEnd = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<TextDesignOptionToolPanel>() {
        public void onTimeOut(TextDesignOptionToolPanel panel) {
            panel.saveHistoryOnTouchEnd($TextDesignOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });
    /**
     * Armed only from main-thread code: the posted replay in add and the TOOL_STACK_CHANGED
     * handler.
     */
    private TimeOutObject<TextDesignOptionToolPanel> changeQuickOptionVisibility = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<TextDesignOptionToolPanel>() {
        public void onTimeOut(TextDesignOptionToolPanel panel) {
            panel.changeQuickOptionVisibility($TextDesignOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });

    public $TextDesignOptionToolPanel_EventAccessor() { }

    /**
     * Registers the panel with the base set, then replays missed state. The touch-end timeout and
     * setSelection are issued directly on the caller's thread, before the history, layer-list and
     * tool-stack steps are posted to the main thread. A non-matching argument fails the cast with
     * ClassCastException before super.add runs.
     */
    public synchronized void add(Object rawObject) {
        final TextDesignOptionToolPanel object = (TextDesignOptionToolPanel)rawObject;
        super.add(object);
        if(this.initStates.contains("EditorShowState.LAYER_TOUCH_END")) {
            this.saveHistoryOnTouchEnd.setTimeOut(30, object);
        }

        if(this.initStates.contains("TextDesignLayerSettings.CONFIG")) {
            object.setSelection();
        }

        // All three history handlers end in onHistoryChanged, so one post covers any mix of these
        // names. No seek-bar step exists for this panel.
        if(this.initStates.contains("HistoryState.UNDO") || this.initStates.contains("HistoryState.REDO") || this.initStates.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.onHistoryChanged($TextDesignOptionToolPanel_EventAccessor.this.<HistoryState>getStateModel(HistoryState.class));
                }
            });
        }

        // LAYER_LIST and SELECTED_LAYER both map to onLayerOrderChange, so at most one post is
        // made.
        if(this.initStates.contains("LayerListSettings.LAYER_LIST") || this.initStates.contains("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.onLayerOrderChange();
                }
            });
        }

        if(this.initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    $TextDesignOptionToolPanel_EventAccessor.this.changeQuickOptionVisibility.setTimeOut(30, object);
                }
            });
        }

    }

    public String[] getSyncronEventNames() {
        return eventNames;
    }

    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    /**
     * UNDO, REDO and HISTORY_CREATED all make the same onHistoryChanged call with the HistoryState
     * current at delivery.
     */
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    public void $callEvent_HistoryState_REDO_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    /**
     * A config change only resets the selection; add replays the same call when CONFIG is in
     * initStates.
     */
    public void $callEvent_TextDesignLayerSettings_CONFIG(TextDesignOptionToolPanel object) {
        object.setSelection();
    }

    /**
     * Reached only through event delivery, since add never replays a double tap.
     */
    public void $callEvent_EditorShowState_LAYER_DOUBLE_TAPPED_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onDoubleTapped();
    }

    public void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onLayerOrderChange();
    }

    /**
     * Defers the history save by arming the shared timeout instead of calling the panel here.
     */
    public void $callEvent_EditorShowState_LAYER_TOUCH_END(TextDesignOptionToolPanel object) {
        this.saveHistoryOnTouchEnd.setTimeOut(30, object);
    }

    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(TextDesignOptionToolPanel object) {
        this.changeQuickOptionVisibility.setTimeOut(30, object);
    }

    public void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(TextDesignOptionToolPanel object) {
        object.onLayerOrderChange();
    }
}
