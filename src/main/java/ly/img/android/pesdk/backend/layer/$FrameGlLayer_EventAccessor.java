/*
 * Connects frame-setting and transform events to a FrameGlLayer, all on the calling thread, since
 * mainThreadEventNames is empty. The events split between two layer reactions: opacity, aspect and
 * crop translation mark the layer dirty, while frame config and scale call onSettingsChangeEvent.
 * CROP_RECT does both, dirty first. add registers the layer and replays these reactions for events
 * already in the inherited initStates, calling each reaction at most once however many of its
 * events are recorded.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_OPACITY;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_SCALE;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $FrameGlLayer_EventAccessor extends $EventSet implements
        $EventCall_FrameSettings_FRAME_CONFIG.Synchrony<FrameGlLayer>,
        $EventCall_FrameSettings_FRAME_SCALE.Synchrony<FrameGlLayer>,
        $EventCall_FrameSettings_FRAME_OPACITY.Synchrony<FrameGlLayer>,
        $EventCall_TransformSettings_ASPECT.Synchrony<FrameGlLayer>,
		$EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<FrameGlLayer>,
		$EventCall_TransformSettings_CROP_RECT.Synchrony<FrameGlLayer>
{
	// Every event this layer handles is listed here, as none of them is routed through the main
	// thread.
	private final static String[] eventNames = new String[] {
		"FrameSettings.FRAME_CONFIG",
		"FrameSettings.FRAME_SCALE",
		"FrameSettings.FRAME_OPACITY",
		"TransformSettings.ASPECT",
		"TransformSettings.CROP_RECT_TRANSLATE",
		"TransformSettings.CROP_RECT"
	};
	// Empty, so no handler of this class goes through the main-thread path.
	private final static String[] mainThreadEventNames = new String[] {
		
	};

	@Override
	public synchronized void add(Object anything) {
		final FrameGlLayer object = (FrameGlLayer)anything;
		super.add(object);
		// Any of these four recorded events leads to one dirty call; CROP_RECT appears here and in
		// the next test because its live handler calls both methods.
		if(initStates.contains("TransformSettings.ASPECT")
				|| initStates.contains("TransformSettings.CROP_RECT")
                || initStates.contains("TransformSettings.CROP_RECT_TRANSLATE")
                || initStates.contains("FrameSettings.FRAME_OPACITY")) {
            object.onLayerDirty$pesdk_backend_frame_release();
        }
		// Runs after the dirty step, the same order the CROP_RECT handler uses. For example, with
		// only CROP_RECT recorded, add calls onLayerDirty$pesdk_backend_frame_release and then
		// onSettingsChangeEvent, once each.
		if(initStates.contains("FrameSettings.FRAME_SCALE")
				|| initStates.contains("FrameSettings.FRAME_CONFIG")
				|| initStates.contains("TransformSettings.CROP_RECT")) {
            object.onSettingsChangeEvent();
        }
	}

	public String[] getSyncronEventNames() {
	    return eventNames;
    }
	public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

	public void $callEvent_FrameSettings_FRAME_CONFIG(FrameGlLayer dis) {
        dis.onSettingsChangeEvent();
    }
	public void $callEvent_FrameSettings_FRAME_SCALE(FrameGlLayer dis) {
        dis.onSettingsChangeEvent();
    }
	public void $callEvent_FrameSettings_FRAME_OPACITY(FrameGlLayer dis) {
        dis.onLayerDirty$pesdk_backend_frame_release();
    }
	public void $callEvent_TransformSettings_ASPECT(FrameGlLayer dis) {
        dis.onLayerDirty$pesdk_backend_frame_release();
    }
	public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(FrameGlLayer dis) {
        dis.onLayerDirty$pesdk_backend_frame_release();
    }
	// Only event wired to both reactions; the dirty call is kept ahead of onSettingsChangeEvent,
	// matching the replay order in add.
	public void $callEvent_TransformSettings_CROP_RECT(FrameGlLayer dis) {
        dis.onLayerDirty$pesdk_backend_frame_release();
        dis.onSettingsChangeEvent();
    }

}
