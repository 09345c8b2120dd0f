package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IS_READY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.IS_READY to loadSourceInfo: the source is read once the preview is ready.
 */
@Deprecated
public class $LoadState_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_IS_READY.Synchrony<LoadState> {
    private static final String[] eventNames = new String[]{"EditorShowState.IS_READY"};
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        LoadState object = (LoadState) rawObject;
        super.add(object);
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
