/*
 * Adds one dispatcher for the CLARITY event of ColorAdjustmentSettings to
 * ImglyEventDispatcher.eventInterfaces when the class loads. Its call and callInMainThread take an
 * event set, hold the set's read lock and pass each object the set yields, in index order, to the
 * set's own Synchrony or MainThread method. The set must therefore implement the matching nested
 * interface, or the cast fails.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ColorAdjustmentSettings.CLARITY.
 */
public class $EventCall_ColorAdjustmentSettings_CLARITY implements EventCall {
    static {
        // Runs once per class load, so the entry exists only after something has loaded this
        // class.
        ImglyEventDispatcher.eventInterfaces.put("ColorAdjustmentSettings.CLARITY", new $EventCall_ColorAdjustmentSettings_CLARITY());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CLARITY on ColorAdjustmentSettings
         *
         */
        void $callEvent_ColorAdjustmentSettings_CLARITY(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CLARITY on ColorAdjustmentSettings and enforce execution on main thread
         *
         */
        void $callEvent_ColorAdjustmentSettings_CLARITY_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // A null from get ends the walk: with two objects, indexes 0 and 1 are passed
                    // on, and get(2) must give null.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_ColorAdjustmentSettings_CLARITY(o);
                }
            } finally {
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
                    ((MainThread) invoc).$callEvent_ColorAdjustmentSettings_CLARITY_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
