/*
 * Handles the "UiStateMenu.TOOL_STACK_CHANGED" event. One instance is placed in the dispatcher's
 * map under that key by the static block during class initialization. call and callInMainThread
 * share the same locked walk over the set's entries. They differ only in casting the set to
 * Synchrony or to MainThread before each callback.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event UiStateMenu.TOOL_STACK_CHANGED.
 */
public class $EventCall_UiStateMenu_TOOL_STACK_CHANGED implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("UiStateMenu.TOOL_STACK_CHANGED", new $EventCall_UiStateMenu_TOOL_STACK_CHANGED());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state TOOL_STACK_CHANGED on UiStateMenu
         *
         */
        void $callEvent_UiStateMenu_TOOL_STACK_CHANGED(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state TOOL_STACK_CHANGED on UiStateMenu and enforce execution on main thread
         *
         */
        void $callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // When readLock returns false, no entries are read and no callback runs.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    // The walk continues until get returns null. Two entries mean three get calls
                    // and two callbacks.
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_UiStateMenu_TOOL_STACK_CHANGED(o);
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
                    ((MainThread) invoc).$callEvent_UiStateMenu_TOOL_STACK_CHANGED_MAIN_TREAD(o);
                }
            } finally {
                // The lock is released in finally, even on an exception.
                invoc.readUnlock();
            }
        }
    }
}
