/*
 * Registers one shared instance under the key "AssetConfig_CONFIG_DIRTY" in
 * ImglyEventDispatcher.eventInterfaces and uses it to deliver the event to a set of objects. call
 * and callInMainThread each take the set's read lock, pass every element in order to the matching
 * interface method on the set itself, then release the lock.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * $EventCall for event AssetConfig.CONFIG_DIRTY.
 */
public class $EventCall_AssetConfig_CONFIG_DIRTY implements EventCall {
    static {
        // Runs once, at class initialization, so the instance is only in the map after this class
        // is loaded.
        ImglyEventDispatcher.eventInterfaces.put("AssetConfig_CONFIG_DIRTY", new $EventCall_AssetConfig_CONFIG_DIRTY());
    }
    public static interface Synchrony <T> {
        /**
         * Observes the state CONFIG_DIRTY on AssetConfig
         *
         */
        void $callEvent_AssetConfig_CONFIG_DIRTY(T object);
    }
    public static interface MainThread <T> {
        /**
         * Observes the state CONFIG_DIRTY on AssetConfig and enforce execution on main thread
         *
         */
        void $callEvent_AssetConfig_CONFIG_DIRTY_MAIN_TREAD(T object);
    }

    public void call(EventSetInterface invoc) {
        // If readLock returns false nothing is delivered and readUnlock is never called, since the
        // try is not entered.
        if (invoc.readLock()) {
            try {
                int i = 0;
                while (true) {
                    Object o = invoc.get(i++);
                    if (o == null) {
                        break;
                    }
                    ((Synchrony) invoc).$callEvent_AssetConfig_CONFIG_DIRTY(o);
                }
            } finally {
                // In finally so the read lock is freed even when a callback or the cast throws.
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
                    ((MainThread) invoc).$callEvent_AssetConfig_CONFIG_DIRTY_MAIN_TREAD(o);
                }
            } finally {
                invoc.readUnlock();
            }
        }
    }
}
