/*
 * Adds a dispatcher keyed "LayerListSettings.LAYER_LIST" to the shared table and delivers the
 * event by reading an event set's entries in index order under its read lock. call targets the
 * Synchrony method and callInMainThread the MainThread method, and each is given one entry at a
 * time.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event LayerListSettings.LAYER_LIST.
 */
public class $EventCall_LayerListSettings_LAYER_LIST implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("LayerListSettings.LAYER_LIST", new $EventCall_LayerListSettings_LAYER_LIST());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state LAYER_LIST on LayerListSettings
         *
         */
        void $callEvent_LayerListSettings_LAYER_LIST(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state LAYER_LIST on LayerListSettings and enforce execution on main thread
         *
         */
        void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // A false result means the lock was not taken, and the whole delivery is then skipped
        // without reading or unlocking.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // For a set with two entries, get(0) and get(1) are delivered, and get(2)
                    // returning null stops the loop.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_LayerListSettings_LAYER_LIST(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    public void callInMainThread(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((MainThread) invoc).$callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(o);
                }
            } finally {
                // Unlocking in finally keeps lock and unlock paired even when a callback throws.
                invoc.readUnlock();
            }
        }
    }
}
