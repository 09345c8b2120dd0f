/*
 * Routes editor state events to a StickerOptionToolPanel and forwards each one to one or two panel
 * methods. The two name arrays split the events into those handled on the delivering thread and
 * those handled by the _MAIN_TREAD methods. When a panel is added, add replays the handlers for
 * any event names already in initStates: main-thread ones are posted through ThreadUtils and the
 * rest are called directly. Two TimeOutObject fields delay the touch-end history save and the
 * quick-option visibility change by 30. Their callbacks read UiStateMenu from this set when they
 * fire.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_COLORIZE_COLOR;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_SOLID_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TimeOutObject;

@Deprecated
public class $StickerOptionToolPanel_EventAccessor extends $EventSet implements $EventCall_HistoryState_UNDO.MainThread<StickerOptionToolPanel>,
  $EventCall_HistoryState_REDO.MainThread<StickerOptionToolPanel>, $EventCall_HistoryState_HISTORY_CREATED
  .MainThread<StickerOptionToolPanel>,
  $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<StickerOptionToolPanel>, $EventCall_ImageStickerLayerSettings_CONFIG
  .Synchrony<StickerOptionToolPanel>,
  $EventCall_EditorShowState_LAYER_TOUCH_END.Synchrony<StickerOptionToolPanel>, $EventCall_UiStateMenu_TOOL_STACK_CHANGED
  .MainThread<StickerOptionToolPanel>,
  $EventCall_ImageStickerLayerSettings_SOLID_COLOR.Synchrony<StickerOptionToolPanel>, $EventCall_LayerListSettings_LAYER_LIST
  .MainThread<StickerOptionToolPanel>,
  $EventCall_ImageStickerLayerSettings_COLORIZE_COLOR.Synchrony<StickerOptionToolPanel> {
    /**
     * Each name here matches a $callEvent_ method without the _MAIN_TREAD suffix and one
     * initStates check in add, and getSyncronEventNames returns the array.
     */
    private static final String[] eventNames = {"ImageStickerLayerSettings.CONFIG", "EditorShowState.LAYER_TOUCH_END", "ImageStickerLayerSettings.SOLID_COLOR", "ImageStickerLayerSettings.COLORIZE_COLOR"};
    /**
     * Each name here matches one _MAIN_TREAD method below, and getMainThreadEventNames returns the
     * array.
     */
    private static final String[] mainThreadEventNames = {"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "LayerListSettings.SELECTED_LAYER", "UiStateMenu.TOOL_STACK_CHANGED", "LayerListSettings.LAYER_LIST"};
    /**
     * Both the tool-stack replay in add and the TOOL_STACK_CHANGED handler reach
     * changeQuickOptionVisibility only through this timeout, never directly. The UiStateMenu is
     * looked up when the callback runs, not when the timeout is set.
     */
    private TimeOutObject<StickerOptionToolPanel> changeQuickOptionVisibility = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<StickerOptionToolPanel>() {
        public void onTimeOut(StickerOptionToolPanel panel) {
            panel.changeQuickOptionVisibility($StickerOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });
    /**
     * Both add and the LAYER_TOUCH_END handler arm this timeout, and the callback hands the panel
     * the UiStateMenu current at firing time.
     */
    private TimeOutObject<StickerOptionToolPanel> saveHistoryOnTouchEnd = new TimeOutObject<>().setCallback(new TimeOutObject.Callback<StickerOptionToolPanel>() {
        public void onTimeOut(StickerOptionToolPanel panel) {
            panel.saveHistoryOnTouchEnd($StickerOptionToolPanel_EventAccessor.this.getStateModel(UiStateMenu.class));
        }
    });

    public $StickerOptionToolPanel_EventAccessor() {
    }

    /**
     * Registers the panel with the base set first, then catches it up on state it missed, one
     * initStates check per handler below. History and layer-list replays and the tool-stack
     * timeout are posted to the main thread. Config, color and touch-end replays run on the
     * caller's thread inside this synchronized method. Grouped checks fire once however many names
     * match: UNDO and HISTORY_CREATED together still post a single onHistoryChanged. A non-sticker
     * argument fails the cast with ClassCastException before super.add is reached.
     */
    public synchronized void add(Object rawObject) {
        final StickerOptionToolPanel object = (StickerOptionToolPanel)rawObject;
        super.add(object);
        // UNDO, REDO and HISTORY_CREATED all lead to onHistoryChanged, so one post covers any mix
        // of them.
        if(this.initStates.contains("HistoryState.UNDO") || this.initStates.contains("HistoryState.REDO") || this.initStates.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.onHistoryChanged($StickerOptionToolPanel_EventAccessor.this.<HistoryState>getStateModel(HistoryState.class));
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
                    $StickerOptionToolPanel_EventAccessor.this.changeQuickOptionVisibility.setTimeOut(30, object);
                }
            });
        }
        // Only UNDO and REDO refresh the seek bar, matching their handlers, so HISTORY_CREATED
        // alone posts onHistoryChanged without updateSeekBarView.
        if(this.initStates.contains("HistoryState.REDO") || this.initStates.contains("HistoryState.UNDO")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.updateSeekBarView();
                }
            });
        }
        if(this.initStates.contains("ImageStickerLayerSettings.CONFIG")) {
            object.onConfigChange();
        }
        // COLORIZE_COLOR and SOLID_COLOR share updateColor, which is called at most once here.
        if(this.initStates.contains("ImageStickerLayerSettings.COLORIZE_COLOR") || this.initStates.contains("ImageStickerLayerSettings.SOLID_COLOR")) {
            object.updateColor();
        }
        // Armed directly on the calling thread, unlike the tool-stack timeout, which is armed from
        // inside a main-thread post.
        if(this.initStates.contains("EditorShowState.LAYER_TOUCH_END")) {
            this.saveHistoryOnTouchEnd.setTimeOut(30, object);
        }
    }

    public String[] getSyncronEventNames() {
        return eventNames;
    }

    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    /**
     * Undo refreshes history state and then the seek bar, and redo below does the same two steps
     * in the same order.
     */
    public void $callEvent_HistoryState_UNDO_MAIN_TREAD(StickerOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
        object.updateSeekBarView();
    }

    public void $callEvent_HistoryState_REDO_MAIN_TREAD(StickerOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
        object.updateSeekBarView();
    }

    public void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(StickerOptionToolPanel object) {
        object.onHistoryChanged(this.<HistoryState>getStateModel(HistoryState.class));
    }

    public void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(StickerOptionToolPanel object) {
        object.onLayerOrderChange();
    }

    public void $callEvent_ImageStickerLayerSettings_CONFIG(StickerOptionToolPanel object) {
        object.onConfigChange();
    }

    public void $callEvent_EditorShowState_LAYER_TOUCH_END(StickerOptionToolPanel object) {
        this.saveHistoryOnTouchEnd.setTimeOut(30, object);
    }

    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(StickerOptionToolPanel object) {
        this.changeQuickOptionVisibility.setTimeOut(30, object);
    }

    public void $callEvent_ImageStickerLayerSettings_SOLID_COLOR(StickerOptionToolPanel object) {
        object.updateColor();
    }

    public void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(StickerOptionToolPanel object) {
        object.onLayerOrderChange();
    }

    public void $callEvent_ImageStickerLayerSettings_COLORIZE_COLOR(StickerOptionToolPanel object) {
        object.updateColor();
    }
}
