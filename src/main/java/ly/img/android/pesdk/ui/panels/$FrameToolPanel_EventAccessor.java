/*
 * Passes aspect changes to a FrameToolPanel: each TransformSettings.ASPECT event, and each add
 * while that state is already in initStates, calls onAspectChange with the current
 * TransformSettings. Both paths run on the calling thread, since the event is listed as
 * synchronous and the main-thread list is empty.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $FrameToolPanel_EventAccessor extends $EventSet implements
    $EventCall_TransformSettings_ASPECT.Synchrony<FrameToolPanel>  {

    private static final String[] eventNames = {
        "TransformSettings.ASPECT"
    };
    private static final String[] mainThreadEventNames = {

    };

    @Override
    public synchronized void add(Object rawObject) {
        final FrameToolPanel object = (FrameToolPanel) rawObject;
        super.add(object);
        // The replay runs while add still holds this accessor's lock.
        if (initStates.contains("TransformSettings.ASPECT")) {
            object.onAspectChange(getStateModel(TransformSettings.class));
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
    public void $callEvent_TransformSettings_ASPECT(FrameToolPanel object) {
        object.onAspectChange(getStateModel(TransformSettings.class));
    }
}
