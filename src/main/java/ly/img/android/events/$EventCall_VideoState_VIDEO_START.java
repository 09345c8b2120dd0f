/*
 * Registers a dispatcher for the VideoState.VIDEO_START event. call and callInMainThread differ
 * only in the interface the event set is cast to; each reads elements by index under the set's
 * read lock and hands every non-null one to the set's video-start method.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_VIDEO_START implements EventCall {
    static {
        // The static block runs once, when the class is initialized, and stores a single shared
        // instance.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.VIDEO_START", new $EventCall_VideoState_VIDEO_START());
    }

    @Override
    public void call(EventSetInterface bus) {
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Example: with two elements, get(0) and get(1) are delivered, and get(2)
                    // returns null, which ends the loop.
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_VIDEO_START(next);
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

                    ((MainThread<Object>) bus).$callEvent_VideoState_VIDEO_START_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    public interface Synchrony< T > {
            /* *
            * Event to tell the EditorInstance that the video playback has started.
            */
        void $callEvent_VideoState_VIDEO_START(T bus);
    }

    /**
     * The main-thread path casts the set to this type, so the set must implement it.
     */
    public interface MainThread< T > {
            /* *
            * Event to tell the EditorInstance that the video playback has started.
            */
        void $callEvent_VideoState_VIDEO_START_MAIN_TREAD(T bus);
    }

}
