/*
 * Delivers UiStateMenu tool events to an ImgLyTitleBar on the main thread. Entering a tool calls
 * onMenuStateEnter, and leaving a tool, with or without revert, calls onMenuStateLeave. No
 * synchronous events are registered. On add, the title bar is brought up to date by replaying each
 * callback whose event name is already in initStates.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $ImgLyTitleBar_EventAccessor extends $EventSet implements $EventCall_UiStateMenu_ENTER_TOOL.MainThread<ImgLyTitleBar>, $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<ImgLyTitleBar>, $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<ImgLyTitleBar> {

    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"};

    @Override
    public synchronized void add(Object rawObject) {
        final ImgLyTitleBar object = (ImgLyTitleBar) rawObject;
        super.add(object);
        // If both enter and leave states are recorded, the enter callback is posted before the
        // leave callback.
        if (initStates.contains("UiStateMenu.ENTER_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onMenuStateEnter();
                    }
                });

        }
        // Either leave variant triggers a single replay, since both map to onMenuStateLeave.
        if (initStates.contains("UiStateMenu.LEAVE_TOOL") || initStates.contains("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onMenuStateLeave();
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
    public void $callEvent_UiStateMenu_ENTER_TOOL_MAIN_TREAD(ImgLyTitleBar object) {
        object.onMenuStateEnter();
    }

    @Override
    public void $callEvent_UiStateMenu_LEAVE_TOOL_MAIN_TREAD(ImgLyTitleBar object) {
        object.onMenuStateLeave();
    }

    @Override
    public void $callEvent_UiStateMenu_LEAVE_AND_REVERT_TOOL_MAIN_TREAD(ImgLyTitleBar object) {
        // Reverting is handled like a plain leave, and the title bar gets no separate signal for
        // it.
        object.onMenuStateLeave();
    }
}
