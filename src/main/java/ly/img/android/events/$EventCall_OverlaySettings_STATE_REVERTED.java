/*
 * Provides the dispatcher kept under "OverlaySettings.STATE_REVERTED". It reads an event set under
 * its read lock, from index 0 until the first null. It calls the set's Synchrony or MainThread
 * method once per entry, in index order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event OverlaySettings.STATE_REVERTED.
 */
public class $EventCall_OverlaySettings_STATE_REVERTED implements EventCall {
    static {
        // Runs at class initialization and stores the only instance this class creates.
        ImglyEventDispatcher.eventInterfaces.put("OverlaySettings.STATE_REVERTED", new $EventCall_OverlaySettings_STATE_REVERTED());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state STATE_REVERTED on OverlaySettings
         *
         */
        void $callEvent_OverlaySettings_STATE_REVERTED(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state STATE_REVERTED on OverlaySettings and enforce execution on main thread
         *
         */
        void $callEvent_OverlaySettings_STATE_REVERTED_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // Nothing happens if the lock is not granted; the method returns without reading or
        // unlocking.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        // Stopping at the first null means a set of three entries gets exactly
                        // three callbacks.
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_OverlaySettings_STATE_REVERTED(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Same loop through MainThread, and it does not switch threads itself.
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
                    ((MainThread) invoc).$callEvent_OverlaySettings_STATE_REVERTED_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
