package ly.img.android.events;

import java.util.HashMap;

/**
 * The one map from event-handling classes to their accessor classes. Every module's
 * $EventAccessorMap puts its entries into this instance; the core's own are put here.
 */
public final class $EventAccessorMap {
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();

    static {
        classAccessorsMap.put(ly.img.android.pesdk.backend.model.state.LoadState.class,
                ly.img.android.pesdk.backend.model.state.$LoadState_EventAccessor.class);
    }
}
