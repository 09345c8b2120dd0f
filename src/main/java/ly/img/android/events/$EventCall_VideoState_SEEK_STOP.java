/*
 * Registers a dispatcher for the VideoState.SEEK_STOP event. Both methods lock the event set for
 * reading, pass each element from index zero onward to the set's own seek-stop method, and stop at
 * the first null from get.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_SEEK_STOP implements EventCall {
    static {
        // Done once at class initialization; the stored instance is shared by all later
        // dispatches.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.SEEK_STOP", new $EventCall_VideoState_SEEK_STOP());
    }

    @Override
    public void call(EventSetInterface bus) {
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    // Only entries before the first null are delivered, and any element after a
                    // null is never reached.
                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_SEEK_STOP(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    @Override
    public void callInMainThread(EventSetInterface bus) {
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((MainThread<Object>) bus).$callEvent_VideoState_SEEK_STOP_MAIN_TREAD(next);
                }
            } finally {
                // This sits in finally, so the read lock is released whether the loop ends
                // normally or a listener throws.
                bus.readUnlock();
            }
        }
    }

    public interface Synchrony< T > {
            /* *
            * Event to tell the EditorInstance that a seek operation has ended.
            */
        void $callEvent_VideoState_SEEK_STOP(T bus);
    }

    public interface MainThread< T > {
            /* *
            * Event to tell the EditorInstance that a seek operation has ended.
            */
        void $callEvent_VideoState_SEEK_STOP_MAIN_TREAD(T bus);
    }

}
