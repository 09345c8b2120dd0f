/*
 * Registers a dispatcher for the VideoState.PRESENTATION_TIME event and delivers it to the event
 * set it is given. Both paths take the set's read lock, read elements by index from zero until get
 * returns null, and pass each element to the event method that the set object itself implements as
 * Synchrony or MainThread.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_PRESENTATION_TIME implements EventCall {
    static {
        // Runs once at class initialization, storing one shared instance under the event's name.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.PRESENTATION_TIME", new $EventCall_VideoState_PRESENTATION_TIME());
    }

    @Override
    public void call(EventSetInterface bus) {
        // If the lock is refused, nothing is delivered, and unlock runs only after a successful
        // lock.
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    // A null ends the walk: with elements a, b then null, two calls are made, and
                    // an empty set makes none.
                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_PRESENTATION_TIME(next);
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

                    ((MainThread<Object>) bus).$callEvent_VideoState_PRESENTATION_TIME_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    public interface Synchrony< T > {
            /* *
            * Event that will notify the UseInstance of the current presentation time of the video playback.
            */
        void $callEvent_VideoState_PRESENTATION_TIME(T bus);
    }

    public interface MainThread< T > {
            /* *
            * Event that will notify the UseInstance of the current presentation time of the video playback.
            */
        void $callEvent_VideoState_PRESENTATION_TIME_MAIN_TREAD(T bus);
    }

}
