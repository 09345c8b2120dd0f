/*
 * Connects UiStateMenu objects to the LayerListSettings.SELECTED_LAYER event, which is only
 * delivered on the main thread. When it fires, onLayerListSettingsChanged receives the current
 * LayerListSettings model. The add method registers an object through the $EventSet base class. If
 * initStates holds that event name, add also queues one main-thread call, so the new object gets
 * the current model when it registers.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $UiStateMenu_EventAccessor extends $EventSet implements
        $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<UiStateMenu> {

    private final static String[] eventNames = {
    };

    /**
     * The event is listed here and not in eventNames, so it is routed through the _MAIN_TREAD
     * callback below and never called synchronously.
     */
    private final static String[] mainThreadEventNames = {
        "LayerListSettings.SELECTED_LAYER",
    };

    @Override
    public synchronized void add(Object rawObject) {
        // Any object that is not a UiStateMenu fails here with a ClassCastException, before it is
        // added to the set.
        final UiStateMenu object = (UiStateMenu) rawObject;
        super.add(object);
        if (initStates.contains("LayerListSettings.SELECTED_LAYER")) {
            // The call is posted to the main thread instead of being made inline, so it matches
            // the thread that normal deliveries of this event use. The captured object is declared
            // final so the anonymous runnable can use it.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onLayerListSettingsChanged(
                            $UiStateMenu_EventAccessor.this.getStateModel(LayerListSettings.class)
                    );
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
    public void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(UiStateMenu object) {
        object.onLayerListSettingsChanged(getStateModel(LayerListSettings.class));
    }
}
