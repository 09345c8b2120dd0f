package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IS_READY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Delivers EditorShowState.IS_READY to LoadState, which then loads the source info; the load
 * itself runs on a worker, so the event is synchronous.
 */
@Deprecated
public class $LoadState_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_IS_READY.Synchrony<LoadState> {

    private final static String[] eventNames = {
        "EditorShowState.IS_READY",
    };

    private final static String[] mainThreadEventNames = {
    };

    @Override
    public synchronized void add(Object rawObject) {
        final LoadState object = (LoadState) rawObject;
        super.add(object);
        // A LoadState bound after the preview became ready catches up at once.
        if (initStates.contains("EditorShowState.IS_READY")) {
            object.loadSourceInfo(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_IS_READY(LoadState object) {
        object.loadSourceInfo(getStateModel(EditorShowState.class));
    }
}
