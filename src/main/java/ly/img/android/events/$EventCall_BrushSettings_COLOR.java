/*
 * Registers a shared instance under "BrushSettings.COLOR" in ImglyEventDispatcher.eventInterfaces
 * and dispatches that event to a set of objects. call and callInMainThread each hold the set's
 * read lock while they pass its elements, in index order, to the matching method implemented by
 * the set.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event BrushSettings.COLOR.
 */
public class $EventCall_BrushSettings_COLOR implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("BrushSettings.COLOR", new $EventCall_BrushSettings_COLOR());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state COLOR on BrushSettings
         *
         */
        void $callEvent_BrushSettings_COLOR(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state COLOR on BrushSettings and enforce execution on main thread
         *
         */
        void $callEvent_BrushSettings_COLOR_MAIN_TREAD(T object);
    }

    /**
     * Nothing runs when readLock returns false, and no unlock follows in that case.
     */
    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // The first null ends the walk, so any element after a null index is not
                    // reached.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_BrushSettings_COLOR(o);
                }
            } finally {
                // In finally so the lock is released even if a callback throws partway through the
                // set.
                invoc.readUnlock();
            }
        }
    }

    public void callInMainThread(EventSetInterface invoc) {
        // Needs the set to implement MainThread; which thread this runs on is up to the caller.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((MainThread) invoc).$callEvent_BrushSettings_COLOR_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
