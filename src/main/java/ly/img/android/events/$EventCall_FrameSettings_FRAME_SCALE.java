/*
 * Puts one instance into the dispatcher table under "FrameSettings.FRAME_SCALE". When asked, it
 * walks an event set by index under the set's read lock and hands each entry to the set's own
 * Synchrony or MainThread method.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event FrameSettings.FRAME_SCALE.
 */
public class $EventCall_FrameSettings_FRAME_SCALE implements EventCall {
    static {
        // Runs once, at class initialization, so the key exists only after this class is loaded.
        ImglyEventDispatcher.eventInterfaces.put("FrameSettings.FRAME_SCALE", new $EventCall_FrameSettings_FRAME_SCALE());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state FRAME_SCALE on FrameSettings
         *
         */
        void $callEvent_FrameSettings_FRAME_SCALE(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state FRAME_SCALE on FrameSettings and enforce execution on main thread
         *
         */
        void $callEvent_FrameSettings_FRAME_SCALE_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Indexes start at 0, and the first null ends the walk, so an empty set yields
                    // no call and entries after a null are skipped.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_FrameSettings_FRAME_SCALE(o);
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
                    ((MainThread) invoc).$callEvent_FrameSettings_FRAME_SCALE_MAIN_TREAD(o);
                }
            } finally {
                // Sits in finally so a throwing callback still releases the lock; if readLock
                // returned false, no entry is read and no unlock runs.
                invoc.readUnlock();
            }
        }
    }
}
