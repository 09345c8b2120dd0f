package ly.img.android.pesdk.ui.filter.events;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.$ImageFilterViewHolder_EventAccessor;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * Registers event accessor classes for the filter list items in the map shared with the core events
 * package.
 */
public final class $EventAccessorMap {
    // Touch the dependent accessor maps so their static initializers register their entries first.
    static {
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.pesdk.ui.events.$EventAccessorMap.classAccessorsMap.size();
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.pesdk.backend.filter.events.$EventAccessorMap.classAccessorsMap.size();
    }

    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

    static {
        classAccessorsMap.put(ImageFilterViewHolder.class, $ImageFilterViewHolder_EventAccessor.class);
    }
}
