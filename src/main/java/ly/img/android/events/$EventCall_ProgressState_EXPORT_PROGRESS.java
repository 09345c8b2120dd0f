/*
 * Registers a dispatcher for "ProgressState.EXPORT_PROGRESS" and delivers that event to each entry
 * of an event set. It holds the set's read lock for the whole walk and calls either its Synchrony
 * or its MainThread method per entry.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event ProgressState.EXPORT_PROGRESS.
 */
public class $EventCall_ProgressState_EXPORT_PROGRESS implements EventCall {
    static {
        // The table entry exists once this static block runs during class initialization.
        ImglyEventDispatcher.eventInterfaces.put("ProgressState.EXPORT_PROGRESS", new $EventCall_ProgressState_EXPORT_PROGRESS());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state EXPORT_PROGRESS on ProgressState
         *
         */
        void $callEvent_ProgressState_EXPORT_PROGRESS(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state EXPORT_PROGRESS on ProgressState and enforce execution on main thread
         *
         */
        void $callEvent_ProgressState_EXPORT_PROGRESS_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // When readLock returns false the set is left untouched and no unlock follows.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        // A null at index 0 means an empty set and no callback, and any later null
                        // ends delivery at that index.
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_ProgressState_EXPORT_PROGRESS(o);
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
                    ((MainThread) invoc).$callEvent_ProgressState_EXPORT_PROGRESS_MAIN_TREAD(o);
                }
            } finally {
                // Runs even when the MainThread callback throws, so lock and unlock stay paired.
                invoc.readUnlock();
            }
        }
    }
}
