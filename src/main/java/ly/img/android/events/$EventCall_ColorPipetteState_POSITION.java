/*
 * Registers a dispatcher for the POSITION event of ColorPipetteState in
 * ImglyEventDispatcher.eventInterfaces from its static block. call and callInMainThread each take
 * the event set's read lock, pass every object from index 0 to the first null to the set's
 * Synchrony or MainThread method, and release the lock in finally. The set is cast to the
 * interface, so it must implement it.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ColorPipetteState.POSITION.
 */
public class $EventCall_ColorPipetteState_POSITION implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("ColorPipetteState.POSITION", new $EventCall_ColorPipetteState_POSITION());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state POSITION on ColorPipetteState
         *
         */
        void $callEvent_ColorPipetteState_POSITION(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state POSITION on ColorPipetteState and enforce execution on main thread
         *
         */
        void $callEvent_ColorPipetteState_POSITION_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // A false result from readLock skips delivery and leaves the lock untouched.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // The index was already advanced past this slot, so a null here simply ends
                    // the walk.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_ColorPipetteState_POSITION(o);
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
                    ((MainThread) invoc).$callEvent_ColorPipetteState_POSITION_MAIN_TREAD(o);
                }
            } finally {
                // Runs even if a handler throws, so the read lock is always given back.
                invoc.readUnlock();
            }
        }
    }
}
