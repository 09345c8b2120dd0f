/*
 * Dispatches the "UiStateMenu.ACCEPT_CLICKED" event. The static block maps that key to a single
 * instance in the dispatcher. call and callInMainThread each read the set's entries in index order
 * under its read lock. They invoke the set's own callback for each entry, so the set must
 * implement the cast interface or a ClassCastException is thrown.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event UiStateMenu.LEAVE_TOOL.
 */
public class $EventCall_UiStateMenu_ACCEPT_CLICKED implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("UiStateMenu.ACCEPT_CLICKED", new $EventCall_UiStateMenu_ACCEPT_CLICKED());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state LEAVE_TOOL on UiStateMenu
         *
         */
        void $callEvent_UiStateMenu_ACCEPT_CLICKED(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state LEAVE_TOOL on UiStateMenu and enforce execution on main thread
         *
         */
        void $callEvent_UiStateMenu_ACCEPT_CLICKED_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // With entries X then null, the Synchrony callback runs once, with X.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_UiStateMenu_ACCEPT_CLICKED(o);
                }
            } finally {
                // Runs in finally so a throwing callback still unlocks the set.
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
                    ((MainThread) invoc).$callEvent_UiStateMenu_ACCEPT_CLICKED_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
