/*
 * Marks a RoxFilterOperation dirty for either of two FilterSettings events, INTENSITY and FILTER.
 * Each event has its own callback, and both simply call flagAsDirty. On add, the operation is also
 * flagged when either name is already in initStates, so one flag covers any number of earlier
 * matches.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_FilterSettings_FILTER;
import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxFilterOperation_EventAccessor extends $EventSet implements $EventCall_FilterSettings_INTENSITY.Synchrony<RoxFilterOperation>,$EventCall_FilterSettings_FILTER.Synchrony<RoxFilterOperation>{
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
       eventNames = new String[] {
                "FilterSettings.INTENSITY",
                "FilterSettings.FILTER",
            };
        mainThreadEventNames = new String[] {
            };
        }

    @Override
    public synchronized void add(final Object rawObject) {
        RoxFilterOperation object = (RoxFilterOperation) rawObject;
        super.add(object);
        // Short-circuit OR: if FILTER is present, INTENSITY is not looked up, and the result is
        // the same single flagAsDirty call.
        if (initStates.contains("FilterSettings.FILTER") ||
            initStates.contains("FilterSettings.INTENSITY")) {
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
    public void $callEvent_FilterSettings_INTENSITY(RoxFilterOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_FilterSettings_FILTER(RoxFilterOperation object) {
        object.flagAsDirty();
    }
};
