/*
 * Sends EditorShowState.IMAGE_RECT synchronously to LayerListSettings and passes the shared
 * EditorShowState model to setImageRect each time. add registers the listener and, if IMAGE_RECT
 * was dispatched before it joined, calls setImageRect once at once, so a late listener starts with
 * the current rect.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.IMAGE_RECT to the layer list, which hands the image rect and the stage
 * size on to every layer.
 */
@Deprecated
public class $LayerListSettings_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_IMAGE_RECT.Synchrony<LayerListSettings> {
    private static final String[] eventNames = new String[]{"EditorShowState.IMAGE_RECT"};
    /**
     * Empty, so IMAGE_RECT reaches listeners on the thread that fires it.
     */
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        LayerListSettings object = (LayerListSettings) rawObject;
        super.add(object);
        if (initStates.contains("EditorShowState.IMAGE_RECT")) {
            object.setImageRect(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_IMAGE_RECT(LayerListSettings object) {
        object.setImageRect(getStateModel(EditorShowState.class));
    }
}
