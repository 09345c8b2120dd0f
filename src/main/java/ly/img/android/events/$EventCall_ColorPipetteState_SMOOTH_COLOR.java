/*
 * Puts a dispatcher for the SMOOTH_COLOR event of ColorPipetteState into
 * ImglyEventDispatcher.eventInterfaces when the class loads. Given an event set, call and
 * callInMainThread hold its read lock and pass each object from get(0) up to the first null to the
 * set's Synchrony or MainThread method, casting the set to that nested interface.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ColorPipetteState.SMOOTH_COLOR.
 */
public class $EventCall_ColorPipetteState_SMOOTH_COLOR implements EventCall {
    static {
        // The key is this event's class name and event name joined by a dot.
        ImglyEventDispatcher.eventInterfaces.put("ColorPipetteState.SMOOTH_COLOR", new $EventCall_ColorPipetteState_SMOOTH_COLOR());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state SMOOTH_COLOR on ColorPipetteState
         *
         */
        void $callEvent_ColorPipetteState_SMOOTH_COLOR(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state SMOOTH_COLOR on ColorPipetteState and enforce execution on main thread
         *
         */
        void $callEvent_ColorPipetteState_SMOOTH_COLOR_MAIN_TREAD(T object);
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
                    ((Synchrony) invoc).$callEvent_ColorPipetteState_SMOOTH_COLOR(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Delivers through the MainThread method but does not change threads itself; the caller
     * chooses the thread.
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
                    ((MainThread) invoc).$callEvent_ColorPipetteState_SMOOTH_COLOR_MAIN_TREAD(o);
                }
            } finally {
                // In finally so that a handler that throws still releases the read lock.
                invoc.readUnlock();
            }
        }
    }
}
