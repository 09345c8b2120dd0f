/*
 * Connects CancelTextButton to the state events. The three UiStateMenu tool events (enter, leave,
 * and leave and revert) are declared as main-thread events, and each of their callbacks calls the
 * button's onToolChanged. No event is handled synchronously, so getSyncronEventNames answers an
 * empty array.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $CancelTextButton_EventAccessor extends $EventSet implements $EventCall_UiStateMenu_ENTER_TOOL.MainThread<CancelTextButton>, $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<CancelTextButton>, $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<CancelTextButton> {

    /**
     * Every change of the current tool updates the button, on the main thread.
     */
    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"};

    /**
     * After registering, the button is updated once if the menu already changed its tool. This is
     * posted, because the button registers before it looks up the menu.
     */
    @Override
    public synchronized void add(Object rawObject) {
        // The cast throws ClassCastException for any object that is not a CancelTextButton.
        final CancelTextButton object = (CancelTextButton) rawObject;
        super.add(object);
        // If initStates holds any of the three tool events, onToolChanged is posted once, not once
        // per event found.
        if (initStates.contains("UiStateMenu.ENTER_TOOL") || initStates.contains("UiStateMenu.LEAVE_TOOL") || initStates.contains("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        object.onToolChanged();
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

    /**
     * All three events share one reaction, so the button is not told which event fired.
     */
    @Override
    public void $callEvent_UiStateMenu_ENTER_TOOL_MAIN_TREAD(CancelTextButton object) {
        object.onToolChanged();
    }

    @Override
    public void $callEvent_UiStateMenu_LEAVE_TOOL_MAIN_TREAD(CancelTextButton object) {
        object.onToolChanged();
    }

    @Override
    public void $callEvent_UiStateMenu_LEAVE_AND_REVERT_TOOL_MAIN_TREAD(CancelTextButton object) {
        object.onToolChanged();
    }
}
