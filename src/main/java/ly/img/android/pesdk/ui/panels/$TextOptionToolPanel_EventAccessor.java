/*
 * Routes editor state events to a TextOptionToolPanel. Text config and layer touch-end events are
 * handled on the delivering thread, while history, double-tap, layer-list and tool-stack events go
 * to the _MAIN_TREAD methods. add registers a panel and replays handlers for names already in
 * initStates. Two TimeOutObject fields delay the touch-end history save and the quick-option
 * visibility change by 30, and their callbacks look up UiStateMenu from this set when they fire.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_DOUBLE_TAPPED;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_TextLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $TextOptionToolPanel_EventAccessor extends $EventSet implements $EventCall_TextLayerSettings_CONFIG.Synchrony<TextOptionToolPanel>,
  $EventCall_HistoryState_UNDO.MainThread<TextOptionToolPanel>, $EventCall_HistoryState_REDO.MainThread<TextOptionToolPanel>,
  $EventCall_HistoryState_HISTORY_CREATED.MainThread<TextOptionToolPanel>, $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED
  .MainThread<TextOptionToolPanel>,
  $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<TextOptionToolPanel>, $EventCall_EditorShowState_LAYER_TOUCH_END
  .Synchrony<TextOptionToolPanel>,
  $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<TextOptionToolPanel>, $EventCall_LayerListSettings_LAYER_LIST
  .MainThread<TextOptionToolPanel> {
    /**
     * Each name pairs with a handler lacking the _MAIN_TREAD suffix and one initStates check in
     * add.
     */
    private static final String[] eventNames = {"TextLayerSettings.CONFIG", "EditorShowState.LAYER_TOUCH_END"};
    /**
     * Names for the _MAIN_TREAD handlers. LAYER_DOUBLE_TAPPED is the one among them that add does
     * not replay.
     */
    private static final String[] mainThreadEventNames = {"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "EditorShowState.LAYER_DOUBLE_TAPPED", "LayerListSettings.SELECTED_LAYER", "UiStateMenu.TOOL_STACK_CHANGED", "LayerListSettings.LAYER_LIST"};
    /**
     * Shared by the touch-end replay in add and the LAYER_TOUCH_END handler, and the panel gets
     * the UiStateMenu current when the callback runs.
     */
    private TimeOutObject<TextOptionToolPanel> saveHistoryOnTouchEnd = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<TextOptionToolPanel>() {
        public void onTimeOut(TextOptionToolPanel panel) {
            panel.saveHistoryOnTouchEnd($TextOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });
    /**
     * Armed from main-thread code in both paths, the posted replay in add and the
     * TOOL_STACK_CHANGED handler.
     */
    private TimeOutObject<TextOptionToolPanel> changeQuickOptionVisibility = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<TextOptionToolPanel>() {
        public void onTimeOut(TextOptionToolPanel panel) {
            panel.changeQuickOptionVisibility($TextOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });

    public $TextOptionToolPanel_EventAccessor() { }

    /**
     * Registers the panel first, then catches it up. The touch-end timeout and updateUi run
     * directly on the caller's thread inside this synchronized method, and the history, layer-list
     * and tool-stack steps are posted afterwards. A non-matching argument throws
     * ClassCastException before super.add.
     */
    public synchronized void add(Object rawObject) {
        final TextOptionToolPanel object = (TextOptionToolPanel)rawObject;
        super.add(object);
        if(this.initStates.contains("EditorShowState.LAYER_TOUCH_END")) {
            this.saveHistoryOnTouchEnd.setTimeOut(30, object);
        }

        if(this.initStates.contains("TextLayerSettings.CONFIG")) {
            object.updateUi();
        }

        // Any of the three history names yields a single posted onHistoryChanged call.
        if(this.initStates.contains("HistoryState.UNDO") || this.initStates.contains("HistoryState.REDO") || this.initStates.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.onHistoryChanged($TextOptionToolPanel_EventAccessor.this.<HistoryState>getStateModel(HistoryState.class));
                }
            });
        }

        // Both layer-list names lead to one onLayerOrderChange post.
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
                    $TextOptionToolPanel_EventAccessor.this.changeQuickOptionVisibility.setTimeOut(30, object);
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
     * The same updateUi call that add makes when TextLayerSettings.CONFIG is in initStates.
     */
    public void $callEvent_TextLayerSettings_CONFIG(TextOptionToolPanel object) {
        object.updateUi();
    }

    /**
     * UNDO, REDO and HISTORY_CREATED all refresh the panel through onHistoryChanged with the
     * current HistoryState.
     */
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(TextOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    public void $callEvent_HistoryState_REDO_MAIN_TREAD(TextOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(TextOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    /**
     * Only reached by event delivery, since add never replays it.
     */
    public void $callEvent_EditorShowState_LAYER_DOUBLE_TAPPED_MAIN_TREAD(TextOptionToolPanel object) {
        object.onDoubleTapped();
    }

    public void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(TextOptionToolPanel object) {
        object.onLayerOrderChange();
    }

    public void $callEvent_EditorShowState_LAYER_TOUCH_END(TextOptionToolPanel object) {
        this.saveHistoryOnTouchEnd.setTimeOut(30, object);
    }

    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(TextOptionToolPanel object) {
        this.changeQuickOptionVisibility.setTimeOut(30, object);
    }

    public void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(TextOptionToolPanel object) {
        object.onLayerOrderChange();
    }
}
