package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.TRANSFORMATION to the preview, which takes the new world transformation
 * and renders a frame.
 */
@Deprecated
public class $GlGround_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<GlGround> {
    private static final String[] eventNames = new String[]{"EditorShowState.TRANSFORMATION"};
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        GlGround object = (GlGround) rawObject;
        super.add(object);
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            object.onTransformationChanges(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_TRANSFORMATION(GlGround object) {
        object.onTransformationChanges(getStateModel(EditorShowState.class));
    }
}
