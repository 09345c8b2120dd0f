/*
 * Ties a RoxClarityOperation to the ColorAdjustmentSettings.CLARITY event. It calls flagAsDirty
 * both when the event is dispatched and, on add, when that event already appears in initStates.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_CLARITY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxClarityOperation_EventAccessor extends $EventSet implements $EventCall_ColorAdjustmentSettings_CLARITY.Synchrony<RoxClarityOperation>{
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
       eventNames = new String[] {
                "ColorAdjustmentSettings.CLARITY",
            };
        // Empty, so getMainThreadEventNames reports no event for this operation.
        mainThreadEventNames = new String[] {
            };
        }

    @Override
    public synchronized void add(final Object rawObject) {
        RoxClarityOperation object = (RoxClarityOperation) rawObject;
        super.add(object);
        // Without this check, an operation added after CLARITY was recorded would miss that
        // change.
        if (initStates.contains("ColorAdjustmentSettings.CLARITY")) {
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
    public void $callEvent_ColorAdjustmentSettings_CLARITY(RoxClarityOperation object) {
        object.flagAsDirty();
    }
};
