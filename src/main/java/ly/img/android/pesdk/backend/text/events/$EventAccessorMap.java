package ly.img.android.pesdk.backend.text.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.$TextGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TextGlLayer;

/**
 * Registers event accessor classes for the text layer in the map shared with the core events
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
        classAccessorsMap.put(TextGlLayer.class, $TextGlLayer_EventAccessor.class);
    }
}
