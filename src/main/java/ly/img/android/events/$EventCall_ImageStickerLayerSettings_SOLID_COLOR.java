/*
 * Registers a dispatcher for "ImageStickerLayerSettings.SOLID_COLOR" and forwards each entry of an
 * event set to that set's callback. Both call paths take the read lock, read entries at index 0,
 * 1, 2 and so on until a null, then release the lock.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ImageStickerLayerSettings.SOLID_COLOR.
 */
public class $EventCall_ImageStickerLayerSettings_SOLID_COLOR implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.SOLID_COLOR", new $EventCall_ImageStickerLayerSettings_SOLID_COLOR());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state SOLID_COLOR on ImageStickerLayerSettings
         *
         */
        void $callEvent_ImageStickerLayerSettings_SOLID_COLOR(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state SOLID_COLOR on ImageStickerLayerSettings and enforce execution on main thread
         *
         */
        void $callEvent_ImageStickerLayerSettings_SOLID_COLOR_MAIN_TREAD(T object);
    }

    /**
     * The set itself is cast to Synchrony, so it must implement that interface or the first
     * non-null entry throws ClassCastException.
     */
    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_ImageStickerLayerSettings_SOLID_COLOR(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Invokes the MainThread method on whichever thread calls it; this method itself switches no
     * threads.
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
                    ((MainThread) invoc).$callEvent_ImageStickerLayerSettings_SOLID_COLOR_MAIN_TREAD(o);
                }
            } finally {
                // Reached even when a callback throws, so this loop never leaves the read lock
                // held.
                invoc.readUnlock();
            }
        }
    }
}
