/*
 * Registers a dispatcher for the VideoState.REQUEST_NEXT_FRAME event. call and callInMainThread
 * have the same shape: under the event set's read lock they visit its elements in index order and
 * hand each one to the set itself, cast to Synchrony or MainThread, until get returns null.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_REQUEST_NEXT_FRAME implements EventCall {
    static {
        // Stored once, when the class is initialized; this one instance serves every dispatch.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.REQUEST_NEXT_FRAME", new $EventCall_VideoState_REQUEST_NEXT_FRAME());
    }

    @Override
    public void call(EventSetInterface bus) {
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_REQUEST_NEXT_FRAME(next);
                }
            } finally {
                // This is in finally, so the lock is released even when a listener throws or the
                // loop returns.
                bus.readUnlock();
            }
        }
    }

    @Override
    public void callInMainThread(EventSetInterface bus) {
        // The main-thread path guards the same way, and a false readLock skips delivery entirely.
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((MainThread<Object>) bus).$callEvent_VideoState_REQUEST_NEXT_FRAME_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    public interface Synchrony< T > {
            /* *
            * Event that can be fired to force the EditorInstance to render a new frame.
            */
        void $callEvent_VideoState_REQUEST_NEXT_FRAME(T bus);
    }

    /**
     * The cast in callInMainThread needs the set to implement this interface, or a
     * ClassCastException is thrown at the first non-null element.
     */
    public interface MainThread< T > {
            /* *
            * Event that can be fired to force the EditorInstance to render a new frame.
            */
        void $callEvent_VideoState_REQUEST_NEXT_FRAME_MAIN_TREAD(T bus);
    }

}
