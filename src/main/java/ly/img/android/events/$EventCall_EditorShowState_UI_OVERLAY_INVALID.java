/*
 * Dispatches EditorShowState.UI_OVERLAY_INVALID across the objects of an EventSetInterface. When
 * the class loads, one instance is stored in ImglyEventDispatcher.eventInterfaces under the
 * event's key. Each delivery method takes the set's read lock, reads objects from index 0 until
 * get returns null, passes each to the set's own implementation of the matching nested interface,
 * and releases the lock in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event EditorShowState.UI_OVERLAY_INVALID.
 */
public class $EventCall_EditorShowState_UI_OVERLAY_INVALID implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("EditorShowState.UI_OVERLAY_INVALID", new $EventCall_EditorShowState_UI_OVERLAY_INVALID());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state UI_OVERLAY_INVALID on EditorShowState
         *
         */
        void $callEvent_EditorShowState_UI_OVERLAY_INVALID(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state UI_OVERLAY_INVALID on EditorShowState and enforce execution on main thread
         *
         */
        void $callEvent_EditorShowState_UI_OVERLAY_INVALID_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // If this returns false, the method returns without reading the set and without calling
        // readUnlock.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // The index is incremented as it is read, so the first fetch uses 0.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_EditorShowState_UI_OVERLAY_INVALID(o);
                }
            } finally {
                // Keeps lock and unlock balanced even when a cast or an observer throws partway
                // through the set.
                invoc.readUnlock();
            }
        }
    }

    /**
     * Mirrors call but casts to MainThread, so the set must implement that interface.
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
                    ((MainThread) invoc).$callEvent_EditorShowState_UI_OVERLAY_INVALID_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
