/*
 * Connects ColorViewHolder instances to two colour-pipette events by their string names. The two
 * name arrays tell the inherited event set which events this accessor handles: none on background
 * threads and two on the main thread. When a holder is added, each of those events already present
 * in the inherited initStates is replayed on the main thread, so a new holder catches up with the
 * current pipette state. Later dispatches arrive through the two $callEvent methods, which forward
 * directly to the holder.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.events.$EventCall_ColorPipetteState_POSITION;
import ly.img.android.events.$EventCall_ColorPipetteState_SMOOTH_COLOR;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Internal used Class to access event information over a generated interface.
 */
@Deprecated
public class $ColorViewHolder_EventAccessor extends $EventSet implements $EventCall_ColorPipetteState_SMOOTH_COLOR.MainThread<ColorViewHolder>, $EventCall_ColorPipetteState_POSITION.MainThread<ColorViewHolder> {
    /**
     * Holds the names of all background thread events of ColorViewHolder
     */
    private static final String[] eventNames = {};
    /**
     * Holds the names of all main thread events of ColorViewHolder
     */
    private static final String[] mainThreadEventNames = {"ColorPipetteState.SMOOTH_COLOR", "ColorPipetteState.POSITION"};

    @Override
    public synchronized void add(final Object rawObject) {
        // The cast happens before super.add, so a non-ColorViewHolder argument throws
        // ClassCastException and is never registered.
        final ColorViewHolder object = (ColorViewHolder) rawObject;
        super.add(object);
        // The holder is registered first, and only then are events already in initStates replayed.
        // The position update is requested before the colour update.
        if (initStates.contains("ColorPipetteState.POSITION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onPositionChanged();
                }
            });
        }
        if (initStates.contains("ColorPipetteState.SMOOTH_COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onColorValueChanged();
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

    /**
     * This is the main-thread variant of the callback, so it calls the holder directly without
     * switching threads.
     */
    @Override
    public void $callEvent_ColorPipetteState_SMOOTH_COLOR_MAIN_TREAD(ColorViewHolder object) {
        object.onColorValueChanged();
    }

    @Override
    public void $callEvent_ColorPipetteState_POSITION_MAIN_TREAD(ColorViewHolder object) {
        object.onPositionChanged();
    }
}
