/*
 * Registers a dispatcher for the VideoState.SEEK_START event. Delivery runs under the event set's
 * read lock: elements are fetched by rising index and each is passed to the seek-start method of
 * the set itself, through Synchrony on the calling path and through MainThread on the main-thread
 * path.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_SEEK_START implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("VideoState.SEEK_START", new $EventCall_VideoState_SEEK_START());
    }

    @Override
    public void call(EventSetInterface bus) {
        // A refused read lock means no delivery and no unlock.
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    // Returning from inside try still runs the finally, so stopping at null
                    // releases the lock.
                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_SEEK_START(next);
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

                    ((MainThread<Object>) bus).$callEvent_VideoState_SEEK_START_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    public interface Synchrony< T > {
            /* *
            * Event to tell the EditorInstance that a seek operation has started.
            */
        void $callEvent_VideoState_SEEK_START(T bus);
    }

    /**
     * Needed by callInMainThread, which casts the set to this type for every element.
     */
    public interface MainThread< T > {
            /* *
            * Event to tell the EditorInstance that a seek operation has started.
            */
        void $callEvent_VideoState_SEEK_START_MAIN_TREAD(T bus);
    }

}
