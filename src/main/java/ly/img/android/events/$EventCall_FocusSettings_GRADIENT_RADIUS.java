/*
 * Delivers FocusSettings.GRADIENT_RADIUS to the objects of an EventSetInterface. A single instance
 * of this class is placed in ImglyEventDispatcher.eventInterfaces under the event's key during
 * class initialization. Delivery in both methods takes the read lock, fetches objects with a
 * rising index until get returns null, passes each to the set's own observer method, and unlocks
 * in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event FocusSettings.GRADIENT_RADIUS.
 */
public class $EventCall_FocusSettings_GRADIENT_RADIUS implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("FocusSettings.GRADIENT_RADIUS", new $EventCall_FocusSettings_GRADIENT_RADIUS());
    }
    /**
     * Type-checking through T does not apply here, because call uses the raw type and passes each
     * object as Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state GRADIENT_RADIUS on FocusSettings
         *
         */
        void $callEvent_FocusSettings_GRADIENT_RADIUS(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state GRADIENT_RADIUS on FocusSettings and enforce execution on main thread
         *
         */
        void $callEvent_FocusSettings_GRADIENT_RADIUS_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Only a true result leads into the try block, so readUnlock runs only after a successful
        // readLock.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        // For an empty set this fires on the first fetch at index 0, and no
                        // observer method is called.
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_FocusSettings_GRADIENT_RADIUS(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Same steps as call, but it needs the set to implement MainThread.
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
                    ((MainThread) invoc).$callEvent_FocusSettings_GRADIENT_RADIUS_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
