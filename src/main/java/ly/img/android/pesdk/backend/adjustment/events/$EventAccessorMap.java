package ly.img.android.pesdk.backend.adjustment.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.$RoxAdjustOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxClarityOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxSharpnessOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

/**
 * Registers event accessor classes for the adjustment operations in the map shared with the core events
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
        classAccessorsMap.put(RoxAdjustOperation.class, $RoxAdjustOperation_EventAccessor.class);
        classAccessorsMap.put(RoxClarityOperation.class, $RoxClarityOperation_EventAccessor.class);
        classAccessorsMap.put(RoxSharpnessOperation.class, $RoxSharpnessOperation_EventAccessor.class);
    }
}
