/*
 * Delivers FilterSettings.FILTER to the objects in an EventSetInterface. One instance is
 * registered in ImglyEventDispatcher.eventInterfaces under the key string when the class is
 * initialized. Both call and callInMainThread hold the set's read lock while fetching objects by
 * index from 0 until null, and give each one to the set's observer method.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event FilterSettings.FILTER.
 */
public class $EventCall_FilterSettings_FILTER implements EventCall {
    static {
        // Until this class is initialized, the dispatcher map has no entry for this key.
        ImglyEventDispatcher.eventInterfaces.put("FilterSettings.FILTER", new $EventCall_FilterSettings_FILTER());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state FILTER on FilterSettings
         *
         */
        void $callEvent_FilterSettings_FILTER(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state FILTER on FilterSettings and enforce execution on main thread
         *
         */
        void $callEvent_FilterSettings_FILTER_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // A refused read lock skips the whole delivery, and readUnlock is then not called either.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // With objects A and B stored, A is delivered at index 0 and B at index 1, and
                    // the null at index 2 ends the walk.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_FilterSettings_FILTER(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Requires the set to implement MainThread, or the cast fails on the first object.
     */
    public void callInMainThread(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((MainThread) invoc).$callEvent_FilterSettings_FILTER_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
