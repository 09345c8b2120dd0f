/*
 * Connects a pipette layer to the synchronous TRANSFORMATION event of EditorShowState. add
 * registers the layer with the event set, and if that state already has an initial value it passes
 * it on at once. Later events arrive through the $callEvent method on the calling thread.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.TRANSFORMATION to the pipette layer, which takes the preview's image to
 * stage transformation.
 */
@Deprecated
public class $ColorPipetteUILayer_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<ColorPipetteUILayer> {
    private static final String[] eventNames = new String[]{"EditorShowState.TRANSFORMATION"};
    /**
     * Empty, so no event of this accessor is delivered through main-thread callbacks.
     */
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        ColorPipetteUILayer object = (ColorPipetteUILayer) rawObject;
        super.add(object);
        // Without this replay, a layer added after the state was set would see no transformation
        // until the next TRANSFORMATION event.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_TRANSFORMATION(ColorPipetteUILayer object) {
        object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }
}
