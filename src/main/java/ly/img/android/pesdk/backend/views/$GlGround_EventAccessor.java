/*
 * Connects GlGround objects to the editor's state events. It lists the four events it serves,
 * answers each one by calling the matching GlGround method, and replays pending events when an
 * object is added. All four events are listed as synchronous; none is named for main-thread
 * delivery.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventCall_ColorPipetteState_POSITION;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.TRANSFORMATION to the preview, which takes the new world transformation
 * and renders a frame, and EditorShowState.PREVIEW_DIRTY and ColorPipetteState.POSITION (the
 * pipette takes its colour from a frame) to the preview's render; EditorShowState.UI_OVERLAY_INVALID
 * redraws the layers' UI on the preview.
 */
@Deprecated
public class $GlGround_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<GlGround>,
        $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<GlGround>,
        $EventCall_ColorPipetteState_POSITION.Synchrony<GlGround>,
        $EventCall_EditorShowState_UI_OVERLAY_INVALID.Synchrony<GlGround> {
    /**
     * The order and spelling must match the strings checked in add and the event names used by the
     * state system; a mismatch means the event is never routed here.
     */
    private static final String[] eventNames = new String[]{"EditorShowState.TRANSFORMATION", "EditorShowState.PREVIEW_DIRTY",
            "ColorPipetteState.POSITION", "EditorShowState.UI_OVERLAY_INVALID"};
    private static final String[] mainThreadEventNames = new String[]{};

    @Override
    public synchronized void add(Object rawObject) {
        GlGround object = (GlGround) rawObject;
        // The object is registered before the replay, so it is already in the set when the
        // replayed calls reach it.
        super.add(object);
        // Replays a transformation that was marked in initStates, so a newly added object starts
        // with the current EditorShowState instead of waiting for the next change.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            object.onTransformationChanges(getStateModel(EditorShowState.class));
        }
        // Both events lead to render, so one call covers either or both; UI_OVERLAY_INVALID is not
        // replayed on add.
        if (initStates.contains("EditorShowState.PREVIEW_DIRTY") || initStates.contains("ColorPipetteState.POSITION")) {
            object.render();
        }
    }

    @Override
    public String[] getSyncronEventNames() {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_EditorShowState_TRANSFORMATION(GlGround object) {
        object.onTransformationChanges(getStateModel(EditorShowState.class));
    }

    @Override
    public void $callEvent_EditorShowState_PREVIEW_DIRTY(GlGround object) {
        object.render();
    }

    @Override
    public void $callEvent_ColorPipetteState_POSITION(GlGround object) {
        object.render();
    }

    @Override
    public void $callEvent_EditorShowState_UI_OVERLAY_INVALID(GlGround object) {
        // Unlike the other handlers, this one does not render; it only asks for the view to be
        // invalidated.
        object.postInvalidate();
    }
}
