/*
 * Connects UiState objects to the UiStateMenu.TOOL_STACK_CHANGED event, which is delivered
 * synchronously. When the event fires, setToolState receives the current UiStateMenu model. If
 * initStates holds the event name, add also calls setToolState once on the calling thread right
 * after registering the object.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $UiState_EventAccessor extends $EventSet implements
        $EventCall_UiStateMenu_TOOL_STACK_CHANGED.Synchrony<UiState>
{
    private final static String[] eventNames = {
        "UiStateMenu.TOOL_STACK_CHANGED",
    };

    private final static String[] mainThreadEventNames = {
    };

    @Override
    public synchronized void add(Object rawObject) {
        final UiState object = (UiState) rawObject;
        super.add(object);
        if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
            // Unlike the main-thread accessor, this initial call runs inline inside the
            // synchronized add.
            object.setToolState(getStateModel(UiStateMenu.class));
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
    public void $callEvent_UiStateMenu_TOOL_STACK_CHANGED(UiState object) {
        object.setToolState(getStateModel(UiStateMenu.class));
    }
}
