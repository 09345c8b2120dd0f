/*
 * Registers a shared instance under "CameraState." in ImglyEventDispatcher.eventInterfaces and
 * delivers the CameraState event to a set of objects. call and callInMainThread each read-lock the
 * set, hand its elements in index order to the set's Synchrony or MainThread method, and unlock in
 * finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event CameraState.
 */
public class $EventCall_CameraState_ implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("CameraState.", new $EventCall_CameraState_());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CameraState
         *
         */
        void $callEvent_CameraState_(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CameraState and enforce execution on main thread
         *
         */
        void $callEvent_CameraState__MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Delivery is skipped entirely, without unlock, when readLock returns false.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        // The first null ends the walk, so elements after it, if any, receive
                        // nothing.
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_CameraState_(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * The set must implement MainThread, else the cast throws and finally still releases the lock.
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
                    ((MainThread) invoc).$callEvent_CameraState__MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
