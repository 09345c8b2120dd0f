package ly.img.android.pesdk.backend.filter.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.preview.$GlFilterOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.$RoxFilterOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

/**
 * Registers event accessor classes for the filter operations in the map shared with the core events
 * package.
 */
public final class $EventAccessorMap {
    // Touch the dependent accessor maps so their static initializers register their entries first.
    static {
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
    }

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

    static {
        classAccessorsMap.put(GlFilterOperation.class, $GlFilterOperation_EventAccessor.class);
        classAccessorsMap.put(RoxFilterOperation.class, $RoxFilterOperation_EventAccessor.class);
    }
}
