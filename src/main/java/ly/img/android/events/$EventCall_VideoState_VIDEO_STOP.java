/*
 * Registers a dispatcher for the VideoState.VIDEO_STOP event. Under the event set's read lock,
 * each method walks the set from index zero and calls the video-stop method on the set with each
 * element until get returns null, then releases the lock in finally.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_VideoState_VIDEO_STOP implements EventCall {
    static {
        // One instance, created at class initialization, handles every dispatch of this event.
        ImglyEventDispatcher.eventInterfaces.put("VideoState.VIDEO_STOP", new $EventCall_VideoState_VIDEO_STOP());
    }

    @Override
    public void call(EventSetInterface bus) {
        // A false result skips delivery and leaves the lock untouched, since the try is inside
        // this if.
        if (bus.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object next = bus.get(i++);

                    if (next == null) {
                        return;
                    }

                    ((Synchrony<Object>) bus).$callEvent_VideoState_VIDEO_STOP(next);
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

                    ((MainThread<Object>) bus).$callEvent_VideoState_VIDEO_STOP_MAIN_TREAD(next);
                }
            } finally {
                bus.readUnlock();
            }
        }
    }

    /**
     * call casts the set to this interface, so a set that does not implement it fails with
     * ClassCastException at the first element.
     */
    public interface Synchrony< T > {
            /* *
            * Event to tell the EditorInstance that the video playback has ended.
            */
        void $callEvent_VideoState_VIDEO_STOP(T bus);
    }

    public interface MainThread< T > {
            /* *
            * Event to tell the EditorInstance that the video playback has ended.
            */
        void $callEvent_VideoState_VIDEO_STOP_MAIN_TREAD(T bus);
    }

}
