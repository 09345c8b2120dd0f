package ly.img.android.pesdk.backend.focus.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.$FocusUILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.backend.operator.rox.$RoxFocusOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;

/**
 * Registers event accessor classes for the focus layer and operation in the map shared with the core events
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
        classAccessorsMap.put(FocusUILayer.class, $FocusUILayer_EventAccessor.class);
        classAccessorsMap.put(RoxFocusOperation.class, $RoxFocusOperation_EventAccessor.class);
    }
}
