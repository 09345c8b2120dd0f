/*
 * Registers a stateless dispatcher under "LayerListSettings.SELECTED_LAYER" that notifies
 * listeners held in an event set. Each path locks the set for reading and walks its entries from
 * index 0 to the first null. It calls the matching interface method on the set with each entry,
 * then unlocks.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event LayerListSettings.SELECTED_LAYER.
 */
public class $EventCall_LayerListSettings_SELECTED_LAYER implements EventCall {
    static {
        // Executes during class initialization, so registration depends on this class being loaded
        // first.
        ImglyEventDispatcher.eventInterfaces.put("LayerListSettings.SELECTED_LAYER", new $EventCall_LayerListSettings_SELECTED_LAYER());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state SELECTED_LAYER on LayerListSettings
         *
         */
        void $callEvent_LayerListSettings_SELECTED_LAYER(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state SELECTED_LAYER on LayerListSettings and enforce execution on main thread
         *
         */
        void $callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // Null marks the end of the entries, so a null can never itself be delivered
                    // as an event argument.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_LayerListSettings_SELECTED_LAYER(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Same walk as call but through MainThread, which the set must implement; it runs on the
     * caller's thread.
     */
    public void callInMainThread(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((MainThread) invoc).$callEvent_LayerListSettings_SELECTED_LAYER_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
