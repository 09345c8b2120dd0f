/*
 * Delivers the BrushSettings.HARDNESS event: at class initialization a shared instance is stored
 * under "BrushSettings.HARDNESS" in ImglyEventDispatcher.eventInterfaces. Each of call and
 * callInMainThread read-locks the set, gives every element from index 0 up to the first null to
 * the set's own interface method, and unlocks.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event BrushSettings.HARDNESS.
 */
public class $EventCall_BrushSettings_HARDNESS implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("BrushSettings.HARDNESS", new $EventCall_BrushSettings_HARDNESS());
    }
    /**
     * A set passed to call must implement this; the raw cast erases T, so the method gets each
     * element as an Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state HARDNESS on BrushSettings
         *
         */
        void $callEvent_BrushSettings_HARDNESS(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state HARDNESS on BrushSettings and enforce execution on main thread
         *
         */
        void $callEvent_BrushSettings_HARDNESS_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Index runs 0, 1, 2 and so on; with two elements the call at index 2 returns
                    // null and the loop stops after two deliveries.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_BrushSettings_HARDNESS(o);
                }
            } finally {
                // Runs even when a callback throws, so the read lock is never left held after the
                // try was entered.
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
                    ((MainThread) invoc).$callEvent_BrushSettings_HARDNESS_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
