/*
 * Delivers CameraSettings.BACKGROUND_COLOR: a shared instance is stored under
 * "CameraSettings.BACKGROUND_COLOR" in ImglyEventDispatcher.eventInterfaces at class
 * initialization. call and callInMainThread each read-lock the set, give every element up to the
 * first null to the set's Synchrony or MainThread method, and unlock.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event CameraSettings.BACKGROUND_COLOR.
 */
public class $EventCall_CameraSettings_BACKGROUND_COLOR implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("CameraSettings.BACKGROUND_COLOR", new $EventCall_CameraSettings_BACKGROUND_COLOR());
    }
    /**
     * The set handed to call must implement this; T is erased by the raw cast, so each element
     * comes in as Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state BACKGROUND_COLOR on CameraSettings
         *
         */
        void $callEvent_CameraSettings_BACKGROUND_COLOR(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state BACKGROUND_COLOR on CameraSettings and enforce execution on main thread
         *
         */
        void $callEvent_CameraSettings_BACKGROUND_COLOR_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // When readLock returns false the method does nothing, not even unlock.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Post-increment means indices 0, 1, 2 are read in turn; a null at any index
                    // ends delivery there.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_CameraSettings_BACKGROUND_COLOR(o);
                }
            } finally {
                // Released in finally even if a callback throws.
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
                    ((MainThread) invoc).$callEvent_CameraSettings_BACKGROUND_COLOR_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
