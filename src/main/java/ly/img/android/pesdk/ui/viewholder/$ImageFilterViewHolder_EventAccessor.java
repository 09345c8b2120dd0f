/*
 * Connects ImageFilterViewHolder instances to the single main-thread event
 * FilterSettings.INTENSITY. No background-thread events are declared. Both the replay in add and
 * the regular dispatch method look up the FilterSettings model with getStateModel and pass it to
 * onValueChanged, so the holder always receives the model instead of a raw intensity value.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Internal used Class to access event information over a generated interface.
 */
@Deprecated
public class $ImageFilterViewHolder_EventAccessor extends $EventSet implements $EventCall_FilterSettings_INTENSITY.MainThread<ImageFilterViewHolder> {
    /**
     * Holds the names of all background thread events of ImageFilterViewHolder
     */
    private static final String[] eventNames = {};
    /**
     * Holds the names of all main thread events of ImageFilterViewHolder
     */
    private static final String[] mainThreadEventNames = {"FilterSettings.INTENSITY"};

    @Override
    public synchronized void add(final Object rawObject) {
        final ImageFilterViewHolder object = (ImageFilterViewHolder) rawObject;
        super.add(object);
        // The event is replayed only when FilterSettings.INTENSITY is already in initStates. The
        // holder is registered through super.add before the replay is requested.
        if (initStates.contains("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The model is fetched inside the runnable, so it is looked up when the
                    // runnable runs, not when add is called.
                    object.onValueChanged((FilterSettings) getStateModel(FilterSettings.class));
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
    public void $callEvent_FilterSettings_INTENSITY_MAIN_TREAD(ImageFilterViewHolder object) {
        object.onValueChanged((FilterSettings) getStateModel(FilterSettings.class));
    }
}
