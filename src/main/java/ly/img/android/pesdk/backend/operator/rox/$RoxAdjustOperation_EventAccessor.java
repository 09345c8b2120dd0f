/*
 * Links a RoxAdjustOperation to the ColorAdjustmentSettings.PREVIEW_DIRTY event. The operation is
 * flagged dirty when that event is called, or when the event is already recorded in the inherited
 * initStates at the time the operation is added. The event-name arrays are built once in the
 * static block and returned by the two getters.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxAdjustOperation_EventAccessor extends $EventSet implements $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY.Synchrony<RoxAdjustOperation>{
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
       eventNames = new String[] {
                "ColorAdjustmentSettings.PREVIEW_DIRTY",
            };
        mainThreadEventNames = new String[] {
            };
        }

    @Override
    public synchronized void add(final Object rawObject) {
        RoxAdjustOperation object = (RoxAdjustOperation) rawObject;
        super.add(object);
        // Catches an event that was recorded before this operation joined, so the operation is not
        // left clean.
        if (initStates.contains("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
            object.flagAsDirty();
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
    public void $callEvent_ColorAdjustmentSettings_PREVIEW_DIRTY(RoxAdjustOperation object) {
        object.flagAsDirty();
    }
};
