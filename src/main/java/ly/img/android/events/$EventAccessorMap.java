package ly.img.android.events;

import java.util.HashMap;

/**
 * The one map from event-handling classes to their accessor classes. Every module's
 * $EventAccessorMap puts its entries into this instance. The core classes here register none.
 */
public final class $EventAccessorMap {
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}
