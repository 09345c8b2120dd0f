/*
 * Sends two events to a TextDesignGlLayer. The editor's world transformation uses the main-thread
 * path, and a horizontal flip from the transform settings is handled on the calling thread. Each
 * handler fetches its state model fresh through getStateModel. add registers the layer and replays
 * the handlers for events already in the inherited initStates.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $TextDesignGlLayer_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<TextDesignGlLayer>,
        $EventCall_TransformSettings_HORIZONTAL_FLIP.Synchrony<TextDesignGlLayer>
{
	private final static String[] eventNames = new String[] {
		"TransformSettings.HORIZONTAL_FLIP"
	};
	private final static String[] mainThreadEventNames = new String[] {
		"EditorShowState.TRANSFORMATION"
	};

	@Override
	public synchronized void add(Object anything) {
		final TextDesignGlLayer object = (TextDesignGlLayer)anything;
		super.add(object);
		if(initStates.contains("EditorShowState.TRANSFORMATION")) {
            // Handed to ThreadUtils.runOnMainThread, while the flip below runs inline, so the flip
            // can reach the layer before this transformation update.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
                }
            });
        }
		if(initStates.contains("TransformSettings.HORIZONTAL_FLIP")) {
            // The flip handler receives the whole TransformSettings model, not a single flag.
            object.onFlipImage(getStateModel(TransformSettings.class));
        }
	}

	public String[] getSyncronEventNames() {
	    return eventNames;
    }
	public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

	public void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(TextDesignGlLayer dis) {
        dis.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }
	// Live dispatch mirrors the replay in add, passing the same freshly fetched TransformSettings.
	public void $callEvent_TransformSettings_HORIZONTAL_FLIP(TextDesignGlLayer dis) {
        dis.onFlipImage(getStateModel(TransformSettings.class));
    }

}
