package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event BrushSettings.
 */
public class $EventCall_BrushSettings implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("BrushSettings", new $EventCall_BrushSettings());
    }
    /**
     * The set given to call must implement this, or the raw cast throws ClassCastException; T is
     * erased, so each element arrives as a plain Object.
     */
    public static interface Synchrony <T> {
        /**
         * Observes the state BrushSettings
         *
         */
        void $callEvent_BrushSettings(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state BrushSettings and enforce execution on main thread
         *
         */
        void $callEvent_BrushSettings_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Post-increment reads index i, then moves on; elements at 0, 1 and 2 followed
                    // by null at 3 give three calls, and an empty set gives none.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_BrushSettings(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Same walk as call but through MainThread; this method does not switch threads itself.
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
                    ((MainThread) invoc).$callEvent_BrushSettings_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
