/*
 * Registers a dispatcher keyed "LoadState.SOURCE_INFO" and fans that event out to each entry of an
 * event set, via Synchrony in call and MainThread in callInMainThread, all under the set's read
 * lock.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event UiStateMenu.LEAVE_TOOL.
 */
public class $EventCall_LoadState_SOURCE_INFO implements EventCall {
    static {
        // Static registration means the key appears only once this class has been initialized.
        ImglyEventDispatcher.eventInterfaces.put("LoadState.SOURCE_INFO", new $EventCall_LoadState_SOURCE_INFO());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state LEAVE_TOOL on UiStateMenu
         *
         */
        void $callEvent_LoadState_SOURCE_INFO(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state LEAVE_TOOL on UiStateMenu and enforce execution on main thread
         *
         */
        void $callEvent_LoadState_SOURCE_INFO_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // i is read and then incremented, so the loop asks for 0, 1, 2 and so on; an
                    // empty set returns null at 0 and delivers nothing.
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_LoadState_SOURCE_INFO(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }

    /**
     * Neither method posts to another thread; this one just selects the MainThread callback.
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
                    ((MainThread) invoc).$callEvent_LoadState_SOURCE_INFO_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
