/*
 * Sends two synchronous events to EditorShowState listeners, and each one recomputes the image
 * rect from the shared LoadState model. Both names are in eventNames for delivery on the firing
 * thread, and no event goes to the main thread. add catches up a listener that joins late by
 * making the same call once, if either event was already dispatched.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes LoadState.SOURCE_INFO and EditorShowState.CHANGE_SIZE to invalidateImageRect, which waits
 * for both the source size and the stage size.
 */
@Deprecated
public class $EditorShowState_EventAccessor extends $EventSet implements
        $EventCall_LoadState_SOURCE_INFO.Synchrony<EditorShowState>,
        $EventCall_EditorShowState_CHANGE_SIZE.Synchrony<EditorShowState> {
    private static final String[] eventNames = new String[]{"LoadState.SOURCE_INFO", "EditorShowState.CHANGE_SIZE"};
    /**
     * Empty, so neither event is moved to the main thread.
     */
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        EditorShowState object = (EditorShowState) rawObject;
        // super.add ignores an object that is already registered, but the catch-up call below
        // still runs for it.
        super.add(object);
        // One call is enough even when both events were seen, because both handlers do the same
        // work.
        if (initStates.contains("LoadState.SOURCE_INFO") || initStates.contains("EditorShowState.CHANGE_SIZE")) {
            object.invalidateImageRect(getStateModel(LoadState.class));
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
    public void $callEvent_LoadState_SOURCE_INFO(EditorShowState object) {
        object.invalidateImageRect(getStateModel(LoadState.class));
    }

    @Override
    public void $callEvent_EditorShowState_CHANGE_SIZE(EditorShowState object) {
        object.invalidateImageRect(getStateModel(LoadState.class));
    }
}
