/*
 * Delivers "OverlaySettings.BLEND_MODE" to listeners. A static block adds one instance to the
 * dispatcher table, and call or callInMainThread walks an event set's entries under its read lock,
 * invoking the set's matching callback for each.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event OverlaySettings.BLEND_MODE.
 */
public class $EventCall_OverlaySettings_BLEND_MODE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("OverlaySettings.BLEND_MODE", new $EventCall_OverlaySettings_BLEND_MODE());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state BLEND_MODE on OverlaySettings
         *
         */
        void $callEvent_OverlaySettings_BLEND_MODE(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state BLEND_MODE on OverlaySettings and enforce execution on main thread
         *
         */
        void $callEvent_OverlaySettings_BLEND_MODE_MAIN_TREAD(T object);
    }

    /**
     * The cast is on the set, not the entry: the set must implement Synchrony, and the entry is
     * passed as the argument.
     */
    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // Null is the end marker, so an empty set produces no callback at all.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_OverlaySettings_BLEND_MODE(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Picks the MainThread callback but runs it on the current thread.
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
                    ((MainThread) invoc).$callEvent_OverlaySettings_BLEND_MODE_MAIN_TREAD(o);
                }
            } finally {
                // Paired with the successful readLock, and skipped entirely when the lock was
                // refused.
                invoc.readUnlock();
            }
        }
    }
}
