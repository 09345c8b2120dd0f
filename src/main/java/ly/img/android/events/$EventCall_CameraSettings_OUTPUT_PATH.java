/*
 * Delivers CameraSettings.OUTPUT_PATH to a set of objects, after a shared instance is registered
 * under "CameraSettings.OUTPUT_PATH" in ImglyEventDispatcher.eventInterfaces at class
 * initialization. Each call path read-locks the set, passes every element from index 0 up to the
 * first null to the set's interface method, then unlocks.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event CameraSettings.OUTPUT_PATH.
 */
public class $EventCall_CameraSettings_OUTPUT_PATH implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("CameraSettings.OUTPUT_PATH", new $EventCall_CameraSettings_OUTPUT_PATH());
    }
    /**
     * Implemented by the set, not by its elements; the raw cast erases T, so elements arrive as
     * Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state OUTPUT_PATH on CameraSettings
         *
         */
        void $callEvent_CameraSettings_OUTPUT_PATH(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state OUTPUT_PATH on CameraSettings and enforce execution on main thread
         *
         */
        void $callEvent_CameraSettings_OUTPUT_PATH_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Nothing is delivered, and nothing unlocked, when readLock returns false.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Reads index i, then advances; an empty set returns null at index 0 and makes
                    // no call.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_CameraSettings_OUTPUT_PATH(o);
                }
            } finally {
                // Released in finally, so a throwing callback does not leave the read lock held.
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
                    ((MainThread) invoc).$callEvent_CameraSettings_OUTPUT_PATH_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
