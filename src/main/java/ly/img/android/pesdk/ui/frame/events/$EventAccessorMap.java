/*
 * Registers the frame tool panels' event accessor classes in one map that is keyed by panel class.
 * The first static block reads three other accessor maps so that their static initializers run
 * before anything here. The field then points at the map owned by ly.img.android.events, and the
 * second static block adds the two panel entries to that same shared map.
 */
package ly.img.android.pesdk.ui.frame.events;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.$FrameOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$FrameToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class $EventAccessorMap {
    // Touch the dependent accessor maps so their static initializers register their entries first.
    static {
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.pesdk.ui.events.$EventAccessorMap.classAccessorsMap.size();
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.pesdk.backend.frame.events.$EventAccessorMap.classAccessorsMap.size();
    }

    /**
     * This is the same HashMap instance as the one in ly.img.android.events, not a copy, so every
     * package's put lands in one table.
     */
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

    static {
        // Each key is a panel class and each value is the accessor class that dispatches events to
        // that panel.
        classAccessorsMap.put(FrameOptionToolPanel.class, $FrameOptionToolPanel_EventAccessor.class);
        classAccessorsMap.put(FrameToolPanel.class, $FrameToolPanel_EventAccessor.class);
    }
}
