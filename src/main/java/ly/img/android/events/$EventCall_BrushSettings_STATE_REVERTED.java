/*
 * Dispatches BrushSettings.STATE_REVERTED to a set of objects, after a shared instance has been
 * registered under "BrushSettings.STATE_REVERTED" in ImglyEventDispatcher.eventInterfaces at class
 * initialization. call and callInMainThread each read-lock the set, hand its elements one by one,
 * from index 0 up to the first null, to the set's own method, and unlock.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event BrushSettings.STATE_REVERTED.
 */
public class $EventCall_BrushSettings_STATE_REVERTED implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("BrushSettings.STATE_REVERTED", new $EventCall_BrushSettings_STATE_REVERTED());
    }
    /**
     * Implemented by the set itself; raw casting drops T, so elements arrive as Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state STATE_REVERTED on BrushSettings
         *
         */
        void $callEvent_BrushSettings_STATE_REVERTED(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state STATE_REVERTED on BrushSettings and enforce execution on main thread
         *
         */
        void $callEvent_BrushSettings_STATE_REVERTED_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                // Ends only at the first null, so a set with three elements yields exactly three
                // calls, for indices 0 to 2.
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_BrushSettings_STATE_REVERTED(o);
                }
            } finally {
                // Freed in finally, so a throwing callback still releases the read lock.
                invoc.readUnlock();
            }
        }
    }

    /**
     * Needs MainThread on the set; this method does no thread switching itself.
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
                    ((MainThread) invoc).$callEvent_BrushSettings_STATE_REVERTED_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
