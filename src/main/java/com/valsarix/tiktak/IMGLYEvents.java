package com.valsarix.tiktak;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The app's event processor (found by SettingsList under the app's package). It reaches the event
 * accessors of every editor module the app bundles through the app's
 * {@code com.valsarix.tiktak.events.$EventAccessorMap}, and runs every module's INIT.
 */
public class IMGLYEvents extends ImglyEventDispatcher {

    /**
     * The editor modules the app bundles (those of its $EventAccessorMap, and the asset packs).
     * Each may hold an INIT that registers its panels and assets.
     */
    private static final String[] MODULES = {
        "ly.img.android.pesdk.ui",
        "ly.img.android.pesdk.ui.all",
        "ly.img.android.pesdk.ui.adjustment",
        "ly.img.android.pesdk.ui.brush",
        "ly.img.android.pesdk.ui.filter",
        "ly.img.android.pesdk.ui.frame",
        "ly.img.android.pesdk.ui.overlay",
        "ly.img.android.pesdk.ui.sticker",
        "ly.img.android.pesdk.ui.text",
        "ly.img.android.pesdk.ui.text_design",
        "ly.img.android.pesdk.ui.transform",
        "ly.img.android.pesdk.ui.video_trim",
        "ly.img.android.pesdk.backend.adjustment",
        "ly.img.android.pesdk.backend.brush",
        "ly.img.android.pesdk.backend.camera",
        "ly.img.android.pesdk.backend.filter",
        "ly.img.android.pesdk.backend.focus",
        "ly.img.android.pesdk.backend.frame",
        "ly.img.android.pesdk.backend.overlay",
        "ly.img.android.pesdk.backend.sticker",
        "ly.img.android.pesdk.backend.text",
        "ly.img.android.pesdk.backend.text_design",
        "ly.img.android.pesdk.assets.font.basic",
        "ly.img.android.pesdk.assets.font.text_design",
        "ly.img.android.pesdk.assets.frame.basic",
    };

    /**
     * Listener class to accessor class: the app's map, shared by every module's map, whose static
     * block loads them all. Looked up by name, so this class works while modules are still missing
     * from the build (then the map starts empty).
     */
    public static final Map<Class<?>, Class<?>> classAccessorsMap = loadAccessorsMap();

    public IMGLYEvents(final StateHandler stateHandler) {
        super(stateHandler);
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Class<?>> loadAccessorsMap() {
        try {
            return (Map<Class<?>, Class<?>>) Class.forName("com.valsarix.tiktak.events.$EventAccessorMap")
                .getField("classAccessorsMap").get(null);
        } catch (ReflectiveOperationException e) {
            Log.w("IMGLY", "The app's event accessor map is not in the build", e);
            return new HashMap<Class<?>, Class<?>>();
        }
    }

    /**
     * The accessor of the model's class or of its nearest registered superclass; null if none.
     */
    @Override
    protected Class<?> getEventSetClass(final Object model) {
        for (Class<?> aClass = model.getClass(); aClass != null && aClass != Object.class; aClass = aClass.getSuperclass()) {
            Class<?> type = classAccessorsMap.get(aClass);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * Runs each bundled module's INIT; a module not in the build has none.
     */
    @Override
    public void init(final SettingsHolderInterface settingsHolder) {
        for (String module : MODULES) {
            Class<?> init;
            try {
                init = Class.forName(module + ".INIT");
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                init.getConstructor(SettingsHolderInterface.class).newInstance(settingsHolder);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can not run " + init.getName(), e);
            }
        }
    }
}
