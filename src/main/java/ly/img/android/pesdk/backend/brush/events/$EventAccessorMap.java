package ly.img.android.pesdk.backend.brush.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.$PaintGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.PaintGlLayer;

/**
 * Registers event accessor classes for the brush layer in the map shared with the core events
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
        classAccessorsMap.put(PaintGlLayer.class, $PaintGlLayer_EventAccessor.class);
    }
}
