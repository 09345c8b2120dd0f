/*
 * Registers a shared instance under "CameraSettings.CAMERA_ROLL_INTENT" in
 * ImglyEventDispatcher.eventInterfaces and sends that event to a set of objects. call and
 * callInMainThread both hold the set's read lock while passing its elements in index order to the
 * set's own method, releasing it in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event CameraSettings.CAMERA_ROLL_INTENT.
 */
public class $EventCall_CameraSettings_CAMERA_ROLL_INTENT implements EventCall {
    static {
        // Runs once, at class initialization, so the registration exists only after this class has
        // been loaded.
        ImglyEventDispatcher.eventInterfaces.put("CameraSettings.CAMERA_ROLL_INTENT", new $EventCall_CameraSettings_CAMERA_ROLL_INTENT());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CAMERA_ROLL_INTENT on CameraSettings
         *
         */
        void $callEvent_CameraSettings_CAMERA_ROLL_INTENT(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CAMERA_ROLL_INTENT on CameraSettings and enforce execution on main thread
         *
         */
        void $callEvent_CameraSettings_CAMERA_ROLL_INTENT_MAIN_TREAD(T object);
    }

    /**
     * Needs the set to implement Synchrony; a failed readLock skips delivery and unlock alike.
     */
    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        // The first null ends the loop; with elements at indices 0 and 1, index 2
                        // returns null and two calls have been made.
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_CameraSettings_CAMERA_ROLL_INTENT(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Same as call through MainThread; the thread it runs on is chosen by the caller.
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
                    ((MainThread) invoc).$callEvent_CameraSettings_CAMERA_ROLL_INTENT_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
