/*
 * Keeps a ColorOptionToolPanel's color in step with the color pipette. Each
 * ColorPipetteState.COLOR event, and each add while that state is already in initStates, calls
 * setPipetteColor on the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_ColorPipetteState_COLOR;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $ColorOptionToolPanel_EventAccessor extends $EventSet implements
    $EventCall_ColorPipetteState_COLOR.MainThread<ColorOptionToolPanel>  {

    /**
     * No synchronous events; the pipette color arrives only through the main-thread handler.
     */
    private static final String[] eventNames = {

    };
    private static final String[] mainThreadEventNames = {
        "ColorPipetteState.COLOR",
    };

    /**
     * The replay goes through ThreadUtils.runOnMainThread, the same thread the live COLOR handler
     * is delivered on.
     */
    @Override
    public synchronized void add(Object rawObject) {
        final ColorOptionToolPanel object = (ColorOptionToolPanel) rawObject;
        super.add(object);
        if (initStates.contains("ColorPipetteState.COLOR")) {
           ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.setPipetteColor();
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
    public void $callEvent_ColorPipetteState_COLOR_MAIN_TREAD(ColorOptionToolPanel object) {
        object.setPipetteColor();
    }
}
