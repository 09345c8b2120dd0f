/*
 * Registers a dispatcher for the VideoState.REQUEST_SEEK event. Each path locks the event set for
 * reading, walks it from index zero and calls the seek-request method on the set, passing the
 * element read, until get yields null; the lock is then released.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_REQUEST_SEEK implements EventCall {
    static {
        // Class initialization adds one shared instance under this event's name.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.REQUEST_SEEK", new $EventCall_VideoState_REQUEST_SEEK());
    }

    @Override
    public void call(EventSetInterface bus) {
        if (bus.readLock()) {
            try {
                // The index rises by one per element read, so elements are delivered in index
                // order, each once.
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_REQUEST_SEEK(next);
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

                    ((MainThread<Object>) bus).$callEvent_VideoState_REQUEST_SEEK_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    /**
     * The set passed to call must implement this, since call casts it before each delivery.
     */
    public interface Synchrony< T > {
            /* *
            * Event to tell the EditorInstance to seek the video to a specific point in time.
            */
        void $callEvent_VideoState_REQUEST_SEEK(T bus);
    }

    public interface MainThread< T > {
            /* *
            * Event to tell the EditorInstance to seek the video to a specific point in time.
            */
        void $callEvent_VideoState_REQUEST_SEEK_MAIN_TREAD(T bus);
    }

}
