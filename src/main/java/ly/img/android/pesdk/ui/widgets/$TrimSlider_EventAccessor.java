package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_VideoState_PRESENTATION_TIME;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $TrimSlider_EventAccessor extends $EventSet implements $EventCall_VideoState_PRESENTATION_TIME.MainThread<TrimSlider> {

    /**
     * There are no synchronous events. Presentation time is delivered only on the main thread.
     */
    private static final String[] eventNames = new String[]{};
    private static final String[] mainThreadEventNames = new String[]{"VideoState.PRESENTATION_TIME"};

    /**
     * If a presentation time event is in initStates, the slider updates its current time once on
     * the main thread right after registering.
     */
    @Override
    public synchronized void add(Object rawObject) {
        final TrimSlider object = (TrimSlider) rawObject;
        super.add(object);
        if (initStates.contains("VideoState.PRESENTATION_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        // The handler takes no arguments, so no state model is passed from here.
                        object.onUpdateCurrentTime$tiktak();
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
    public void $callEvent_VideoState_PRESENTATION_TIME_MAIN_TREAD(TrimSlider object) {
        object.onUpdateCurrentTime$tiktak();
    }
}
