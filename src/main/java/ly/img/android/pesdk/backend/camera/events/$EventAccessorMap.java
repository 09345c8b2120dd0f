package ly.img.android.pesdk.backend.camera.events;

import java.util.HashMap;

/**
 * Registers event accessor classes for the camera in the map shared with the core events
 * package. None of the camera classes present handles events through an accessor, so this map only
 * makes sure the core map is loaded.
 */
public final class $EventAccessorMap {
    // Touch the dependent accessor maps so their static initializers register their entries first.
    static {
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
    }

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;
}
