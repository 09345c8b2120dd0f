/*
 * Registers a shared instance under "BrushSettings.SIZE" and uses it to send that event to a set
 * of objects. call and callInMainThread both read-lock the set, feed each element in index order
 * to the set's Synchrony or MainThread method, and unlock in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event BrushSettings.SIZE.
 */
public class $EventCall_BrushSettings_SIZE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("BrushSettings.SIZE", new $EventCall_BrushSettings_SIZE());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state SIZE on BrushSettings
         *
         */
        void $callEvent_BrushSettings_SIZE(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state SIZE on BrushSettings and enforce execution on main thread
         *
         */
        void $callEvent_BrushSettings_SIZE_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Delivery happens only when readLock returns true; otherwise the method returns at once
        // without unlocking.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Reads index i then advances it; a null result, at once for an empty set,
                    // ends the walk.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_BrushSettings_SIZE(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    public void callInMainThread(EventSetInterface invoc) {
        // Same walk as call, but the set must implement MainThread, else the cast throws and
        // finally still unlocks.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((MainThread) invoc).$callEvent_BrushSettings_SIZE_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
