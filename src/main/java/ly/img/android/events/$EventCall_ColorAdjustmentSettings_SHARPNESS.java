/*
 * Puts a dispatcher for the SHARPNESS event of ColorAdjustmentSettings into
 * ImglyEventDispatcher.eventInterfaces once, when the class loads. call and callInMainThread both
 * lock the given event set for reading, walk its objects from index 0 until a null, and call the
 * set's Synchrony or MainThread method with each object, so the set has to implement that
 * interface.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ColorAdjustmentSettings.SHARPNESS.
 */
public class $EventCall_ColorAdjustmentSettings_SHARPNESS implements EventCall {
    static {
        // The key joins the settings class name and the event name with a dot.
        ImglyEventDispatcher.eventInterfaces.put("ColorAdjustmentSettings.SHARPNESS", new $EventCall_ColorAdjustmentSettings_SHARPNESS());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state SHARPNESS on ColorAdjustmentSettings
         *
         */
        void $callEvent_ColorAdjustmentSettings_SHARPNESS(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state SHARPNESS on ColorAdjustmentSettings and enforce execution on main thread
         *
         */
        void $callEvent_ColorAdjustmentSettings_SHARPNESS_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_ColorAdjustmentSettings_SHARPNESS(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Walks the same objects as call but through the MainThread method; no thread switch happens
     * here, so the caller decides which thread runs it.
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
                    ((MainThread) invoc).$callEvent_ColorAdjustmentSettings_SHARPNESS_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
