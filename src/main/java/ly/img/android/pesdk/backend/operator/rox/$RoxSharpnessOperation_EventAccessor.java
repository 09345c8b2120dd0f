/*
 * Connects a RoxSharpnessOperation to the ColorAdjustmentSettings.SHARPNESS event so that each
 * dispatch of that event calls flagAsDirty on it.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_SHARPNESS;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxSharpnessOperation_EventAccessor extends $EventSet implements $EventCall_ColorAdjustmentSettings_SHARPNESS.Synchrony<RoxSharpnessOperation>{
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
       eventNames = new String[] {
                "ColorAdjustmentSettings.SHARPNESS",
            };
        mainThreadEventNames = new String[] {
            };
        }

    @Override
    public synchronized void add(final Object rawObject) {
        // The cast throws ClassCastException if anything but a RoxSharpnessOperation is added.
        RoxSharpnessOperation object = (RoxSharpnessOperation) rawObject;
        super.add(object);
        // super.add runs first, so the operation is already registered when a SHARPNESS event
        // found in initStates flags it dirty.
        if (initStates.contains("ColorAdjustmentSettings.SHARPNESS")) {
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
    public void $callEvent_ColorAdjustmentSettings_SHARPNESS(RoxSharpnessOperation object) {
        object.flagAsDirty();
    }
};
