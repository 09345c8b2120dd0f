/*
 * Dispatches the "TransformSettings.ASPECT" event to the entries of an event set. A static block
 * puts one shared instance into the dispatcher's map under that key when the class is initialized.
 * call and callInMainThread each take the set's read lock, walk its entries from index 0, and pass
 * each entry to a callback. The callback is invoked on the set itself, so the set must implement
 * Synchrony or MainThread.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event TransformSettings.ASPECT.
 */
public class $EventCall_TransformSettings_ASPECT implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("TransformSettings.ASPECT", new $EventCall_TransformSettings_ASPECT());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state ASPECT on TransformSettings
         *
         */
        void $callEvent_TransformSettings_ASPECT(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state ASPECT on TransformSettings and enforce execution on main thread
         *
         */
        void $callEvent_TransformSettings_ASPECT_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // A null entry ends the walk: with entries A, B, then null, the callback runs
                    // for A and then B, after three get calls.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_TransformSettings_ASPECT(o);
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
                    ((MainThread) invoc).$callEvent_TransformSettings_ASPECT_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
