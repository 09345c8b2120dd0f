/*
 * Forwards UiStateMenu.TOOL_STACK_CHANGED to a ToolContainer on the main thread, passing the
 * current UiStateMenu model to onToolStackChanged. It registers no synchronous events, and add
 * replays the call once if the event is already in initStates.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $ToolContainer_EventAccessor extends $EventSet implements $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<ToolContainer> {

    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"UiStateMenu.TOOL_STACK_CHANGED"};

    @Override
    public synchronized void add(Object rawObject) {
        final ToolContainer object = (ToolContainer) rawObject;
        super.add(object);
        // Without this replay, a container registered after a stack change would get no call until
        // the next change.
        if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onToolStackChanged($ToolContainer_EventAccessor.this.getStateModel(UiStateMenu.class));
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
    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(ToolContainer object) {
        object.onToolStackChanged(getStateModel(UiStateMenu.class));
    }
}
