package ly.img.android.events;

import java.util.HashMap;

/**
 * The one map from event-handling classes to their accessor classes. Every module's
 * $EventAccessorMap puts its entries into this instance. The core registers the preview's wiring:
 * the stage size and the source info give the image rect, which the layers take and whose fit
 * redraws the preview; the pipette layer takes the preview's transformation.
 */
public final class $EventAccessorMap {
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();

    static {
        classAccessorsMap.put(ly.img.android.pesdk.backend.layer.ColorPipetteUILayer.class, ly.img.android.pesdk.backend.layer.$ColorPipetteUILayer_EventAccessor.class);
        classAccessorsMap.put(ly.img.android.pesdk.backend.model.state.EditorShowState.class, ly.img.android.pesdk.backend.model.state.$EditorShowState_EventAccessor.class);
        classAccessorsMap.put(ly.img.android.pesdk.backend.model.state.LayerListSettings.class, ly.img.android.pesdk.backend.model.state.$LayerListSettings_EventAccessor.class);
        classAccessorsMap.put(ly.img.android.pesdk.backend.model.state.LoadState.class, ly.img.android.pesdk.backend.model.state.$LoadState_EventAccessor.class);
        classAccessorsMap.put(ly.img.android.pesdk.backend.views.GlGround.class, ly.img.android.pesdk.backend.views.$GlGround_EventAccessor.class);
    }
}
