/*
 * Adds the core UI classes (UI states, widgets, the colour panel and colour list items) to the
 * accessor map of the core events package. The static block first reads the core map, which runs
 * its initializer. It then adds one entry per class, linking each class to its event accessor
 * class.
 */
package ly.img.android.pesdk.ui.events;

import java.util.HashMap;

import ly.img.android.pesdk.ui.model.state.$UiStateMenu_EventAccessor;
import ly.img.android.pesdk.ui.model.state.$UiState_EventAccessor;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.$ColorOptionToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.viewholder.$ColorViewHolder_EventAccessor;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.widgets.$EditorRootView_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$ImgLyTitleBar_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$ProgressView_EventAccessor;
import ly.img.android.pesdk.ui.widgets.$ToolContainer_EventAccessor;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.$CancelTextButton_EventAccessor;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;

/**
 * Registers event accessor classes for the shared editor UI (UI states, widgets, color panel and
 * list items) in the map shared with the core events package.
 */
public final class $EventAccessorMap {
    // Touch the dependent accessor maps so their static initializers register their entries first.
    static {
        //noinspection ResultOfMethodCallIgnored
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();
    }

    /**
     * The field refers to the core package's HashMap object itself, not a copy, so each put below
     * adds to the map that the core package and the other feature maps share.
     */
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

    static {
        // A key is stored once: another put for the same class replaces its accessor.
        classAccessorsMap.put(UiState.class, $UiState_EventAccessor.class);
        classAccessorsMap.put(UiStateMenu.class, $UiStateMenu_EventAccessor.class);
        classAccessorsMap.put(ColorOptionToolPanel.class, $ColorOptionToolPanel_EventAccessor.class);
        classAccessorsMap.put(ColorViewHolder.class, $ColorViewHolder_EventAccessor.class);
        classAccessorsMap.put(EditorRootView.class, $EditorRootView_EventAccessor.class);
        classAccessorsMap.put(ImgLyTitleBar.class, $ImgLyTitleBar_EventAccessor.class);
        classAccessorsMap.put(ProgressView.class, $ProgressView_EventAccessor.class);
        classAccessorsMap.put(ToolContainer.class, $ToolContainer_EventAccessor.class);
        classAccessorsMap.put(CancelTextButton.class, $CancelTextButton_EventAccessor.class);
    }
}
