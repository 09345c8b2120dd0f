/*
 * Connects OverlayViewHolder instances to the main-thread event OverlaySettings.INTENSITY and
 * declares no background-thread events. It uses the same registration-then-replay pattern as the
 * other accessors. On each replay or dispatch, the current OverlaySettings model is looked up and
 * handed to onValueChanged.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Internal used Class to access event information over a generated interface.
 */
@Deprecated
public class $OverlayViewHolder_EventAccessor extends $EventSet implements $EventCall_OverlaySettings_INTENSITY.MainThread<OverlayViewHolder> {
    /**
     * Holds the names of all background thread events of OverlayViewHolder
     */
    private static final String[] eventNames = {};
    /**
     * Holds the names of all main thread events of OverlayViewHolder
     */
    private static final String[] mainThreadEventNames = {"OverlaySettings.INTENSITY"};

    @Override
    public synchronized void add(final Object rawObject) {
        final OverlayViewHolder object = (OverlayViewHolder) rawObject;
        super.add(object);
        // The replay happens only when OverlaySettings.INTENSITY is in initStates. A cast failure
        // on the argument stops execution before super.add runs.
        if (initStates.contains("OverlaySettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onValueChanged((OverlaySettings) getStateModel(OverlaySettings.class));
                }
            });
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
    public void $callEvent_OverlaySettings_INTENSITY_MAIN_TREAD(OverlayViewHolder object) {
        // Called directly for main-thread dispatch. The OverlaySettings model is looked up freshly
        // on each call.
        object.onValueChanged((OverlaySettings) getStateModel(OverlaySettings.class));
    }
}
