/*
 * Registers a shared instance under the key "CameraSettings." in
 * ImglyEventDispatcher.eventInterfaces and delivers the CameraSettings event to a set of objects.
 * Both call paths take the set's read lock, pass each element in index order to the set's matching
 * interface method, and release the lock in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event CameraSettings.
 */
public class $EventCall_CameraSettings_ implements EventCall {
    static {
        // Executes once, when the class is initialized; before that the key is not in the map.
        ImglyEventDispatcher.eventInterfaces.put("CameraSettings.", new $EventCall_CameraSettings_());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CameraSettings
         *
         */
        void $callEvent_CameraSettings_(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CameraSettings and enforce execution on main thread
         *
         */
        void $callEvent_CameraSettings__MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // If readLock fails, no element is delivered and no unlock is issued.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Index 0 is read first; the first null, even at index 0, stops the walk
                    // before any further calls.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_CameraSettings_(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * The set must implement MainThread or the cast throws; finally then still unlocks.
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
                    ((MainThread) invoc).$callEvent_CameraSettings__MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
