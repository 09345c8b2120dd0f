/*
 * Routes four FocusSettings events (INTENSITY, MODE, POSITION and GRADIENT_RADIUS) to one
 * RoxFocusOperation reaction, flagAsDirty. Each event has its own callback method with the same
 * body, so a change to any focus parameter makes the operation dirty. When an operation is added,
 * the four names are checked in initStates after super.add, and a single flagAsDirty call is made
 * if at least one is present.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_FocusSettings_GRADIENT_RADIUS;
import ly.img.android.events.$EventCall_FocusSettings_INTENSITY;
import ly.img.android.events.$EventCall_FocusSettings_MODE;
import ly.img.android.events.$EventCall_FocusSettings_POSITION;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxFocusOperation_EventAccessor extends $EventSet implements $EventCall_FocusSettings_INTENSITY.Synchrony<RoxFocusOperation>,$EventCall_FocusSettings_MODE.Synchrony<RoxFocusOperation>,$EventCall_FocusSettings_POSITION.Synchrony<RoxFocusOperation>,$EventCall_FocusSettings_GRADIENT_RADIUS.Synchrony<RoxFocusOperation>{
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
       // These four names match the four Synchrony interfaces implemented and the four names
       // tested in add.
       eventNames = new String[] {
                "FocusSettings.INTENSITY",
                "FocusSettings.MODE",
                "FocusSettings.POSITION",
                "FocusSettings.GRADIENT_RADIUS",
            };
        mainThreadEventNames = new String[] {
            };
        }

    @Override
    public synchronized void add(final Object rawObject) {
        RoxFocusOperation object = (RoxFocusOperation) rawObject;
        super.add(object);
        // Example: with only FocusSettings.POSITION in initStates, the first two tests fail, the
        // third succeeds, and flagAsDirty runs once.
        if (initStates.contains("FocusSettings.GRADIENT_RADIUS") ||
            initStates.contains("FocusSettings.INTENSITY") ||
            initStates.contains("FocusSettings.POSITION") ||
            initStates.contains("FocusSettings.MODE")) {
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
    public void $callEvent_FocusSettings_INTENSITY(RoxFocusOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_FocusSettings_MODE(RoxFocusOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_FocusSettings_POSITION(RoxFocusOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_FocusSettings_GRADIENT_RADIUS(RoxFocusOperation object) {
        object.flagAsDirty();
    }
};
