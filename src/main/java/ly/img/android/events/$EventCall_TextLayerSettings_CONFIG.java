/*
 * Provides the dispatcher under "TextLayerSettings.CONFIG", which sends that event to every entry
 * of an event set while holding the set's read lock. It goes through Synchrony for call and
 * MainThread for callInMainThread.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event TextLayerSettings.CONFIG.
 */
public class $EventCall_TextLayerSettings_CONFIG implements EventCall {
    static {
        // Class initialization runs this once, storing the single instance for this key.
        ImglyEventDispatcher.eventInterfaces.put("TextLayerSettings.CONFIG", new $EventCall_TextLayerSettings_CONFIG());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CONFIG on TextLayerSettings
         *
         */
        void $callEvent_TextLayerSettings_CONFIG(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CONFIG on TextLayerSettings and enforce execution on main thread
         *
         */
        void $callEvent_TextLayerSettings_CONFIG_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Delivery is skipped entirely when readLock returns false.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // For entries X, Y and Z the loop calls back with X, Y and Z, then stops when
                    // get(3) returns null.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_TextLayerSettings_CONFIG(o);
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
                    ((MainThread) invoc).$callEvent_TextLayerSettings_CONFIG_MAIN_TREAD(o);
                }
            } finally {
                // Kept in finally so a throwing callback still releases the lock taken above.
                invoc.readUnlock();
            }
        }
    }
}
