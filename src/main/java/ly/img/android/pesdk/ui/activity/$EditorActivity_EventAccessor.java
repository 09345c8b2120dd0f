/*
 * Routes editor state events to an EditorActivity. It declares no synchronous events and eight
 * main-thread events. Each main-thread callback forwards to a single activity method: a title-bar
 * click goes to its handler, and a load result leads to opening the forced tool or to the
 * loading-error dialog. When the activity is added, load results already recorded in the set's
 * initial states are replayed once on the main thread, so an activity that registers after loading
 * finished still reacts to them.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.events.$EventCall_LoadState_IMAGE_IS_BROKEN;
import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_LoadState_SOURCE_IS_UNSUPPORTED;
import ly.img.android.events.$EventCall_UiStateMenu_ACCEPT_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_CANCEL_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_CLOSE_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_ENTER_GROUND;
import ly.img.android.events.$EventCall_UiStateMenu_SAVE_CLICKED;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $EditorActivity_EventAccessor extends $EventSet implements
        $EventCall_UiStateMenu_ACCEPT_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_CANCEL_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_CLOSE_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_SAVE_CLICKED.MainThread<EditorActivity>,
        $EventCall_UiStateMenu_ENTER_GROUND.MainThread<EditorActivity>,
        $EventCall_LoadState_SOURCE_INFO.MainThread<EditorActivity>,
        $EventCall_LoadState_IMAGE_IS_BROKEN.MainThread<EditorActivity>,
        $EventCall_LoadState_SOURCE_IS_UNSUPPORTED.MainThread<EditorActivity> {

    /**
     * The clicks of the title bar and of back, the return to the main menu and the loading results
     * are all delivered on the main thread.
     */
    private static final String[] eventNames = new String[]{};
    /**
     * Each name has a matching $callEvent method below; the broken and the unsupported load
     * results both lead to the same error dialog method.
     */
    private static final String[] mainThreadEventNames = new String[]{"UiStateMenu.ACCEPT_CLICKED", "UiStateMenu.CANCEL_CLICKED", "UiStateMenu.CLOSE_CLICKED", "UiStateMenu.SAVE_CLICKED", "UiStateMenu.ENTER_GROUND", "LoadState.SOURCE_INFO", "LoadState.IMAGE_IS_BROKEN", "LoadState.SOURCE_IS_UNSUPPORTED"};

    /**
     * Clicks are not replayed. A source loaded, broken or unsupported before the activity
     * registered is answered once on the main thread.
     */
    @Override
    public synchronized void add(Object rawObject) {
        final EditorActivity object = (EditorActivity) rawObject;
        // The activity is registered first, so it also receives the live events that follow the
        // replay checks.
        super.add(object);
        // A SOURCE_INFO that has already fired means the source is loaded, so the activity opens
        // its forced tool just as it would on the live event.
        if (initStates.contains("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.openForceTool();
                    }
                });

        }
        // The two failure states share one check, so the dialog method is called once even if both
        // have fired.
        if (initStates.contains("LoadState.IMAGE_IS_BROKEN") || initStates.contains("LoadState.SOURCE_IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.showLoadingErrorDialogIfNecessary();
                    }
                });

        }
    }

    @Override
    public String[] getSyncronEventNames() {
        // Empty, because every event of this set is handled on the main thread.
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_UiStateMenu_ACCEPT_CLICKED_MAIN_TREAD(EditorActivity object) {
        object.onAcceptClicked();
    }

    @Override
    public void $callEvent_UiStateMenu_CANCEL_CLICKED_MAIN_TREAD(EditorActivity object) {
        object.onCancelClicked();
    }

    @Override
    public void $callEvent_UiStateMenu_CLOSE_CLICKED_MAIN_TREAD(EditorActivity object) {
        object.onCloseClicked();
    }

    @Override
    public void $callEvent_UiStateMenu_SAVE_CLICKED_MAIN_TREAD(EditorActivity object) {
        object.onSaveClicked();
    }

    @Override
    public void $callEvent_UiStateMenu_ENTER_GROUND_MAIN_TREAD(EditorActivity object) {
        // The layer list settings are fetched from the state when the event arrives and are handed
        // over with the return to the main menu.
        object.onEnterMainMenu(getStateModel(LayerListSettings.class));
    }

    @Override
    public void $callEvent_LoadState_SOURCE_INFO_MAIN_TREAD(EditorActivity object) {
        object.openForceTool();
    }

    @Override
    public void $callEvent_LoadState_IMAGE_IS_BROKEN_MAIN_TREAD(EditorActivity object) {
        object.showLoadingErrorDialogIfNecessary();
    }

    @Override
    public void $callEvent_LoadState_SOURCE_IS_UNSUPPORTED_MAIN_TREAD(EditorActivity object) {
        object.showLoadingErrorDialogIfNecessary();
    }
}
