/*
 * Routes focus-setting and editor-transformation events to a FocusUILayer. Events named in
 * eventNames go through the plain $callEvent methods, and those in mainThreadEventNames go through
 * the methods ending in _MAIN_TREAD. add registers a layer and then, for every event already
 * recorded in the inherited initStates, invokes the matching handler once so the new layer starts
 * in step with current state. In that replay, INTENSITY and MODE are handed to
 * ThreadUtils.runOnMainThread, while the other handlers run on the calling thread inside the
 * synchronized add.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_FocusSettings_GRADIENT_RADIUS;
import ly.img.android.events.$EventCall_FocusSettings_INTENSITY;
import ly.img.android.events.$EventCall_FocusSettings_MODE;
import ly.img.android.events.$EventCall_FocusSettings_POSITION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $FocusUILayer_EventAccessor extends $EventSet implements
        $EventCall_FocusSettings_INTENSITY.MainThread<FocusUILayer>,
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<FocusUILayer>,
        $EventCall_FocusSettings_POSITION.Synchrony<FocusUILayer>,
		$EventCall_FocusSettings_MODE.MainThread<FocusUILayer>,
		$EventCall_FocusSettings_GRADIENT_RADIUS.Synchrony<FocusUILayer>
{
	// Names answered by the synchronous handlers; POSITION and GRADIENT_RADIUS both end in the
	// same onFocusAdjust call.
	private final static String[] eventNames = new String[] {
		"EditorShowState.TRANSFORMATION",
		"FocusSettings.POSITION",
		"FocusSettings.GRADIENT_RADIUS"
	};
	// Names whose handlers belong on the main thread; they pair with the _MAIN_TREAD methods
	// below.
	private final static String[] mainThreadEventNames = new String[] {
		"FocusSettings.INTENSITY",
		"FocusSettings.MODE"
	};

	@Override
	public synchronized void add(Object anything) {
		final FocusUILayer object = (FocusUILayer)anything;
		// The layer is registered before the replay, so it is already in the set when the catch-up
		// handlers fire.
		super.add(object);
		if(initStates.contains("EditorShowState.TRANSFORMATION")) {
            // Replays with the current EditorShowState from getStateModel, the same argument the
            // live TRANSFORMATION handler passes.
            object.onTransformationUpdated(getStateModel(EditorShowState.class));
        }
		if(initStates.contains("FocusSettings.MODE")) {
            // Mode is handed to ThreadUtils.runOnMainThread rather than called inline, matching
            // its listing in mainThreadEventNames.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onFocusModeChanged();
                }
            });
        }
		// Either recorded geometry event triggers a single onFocusAdjust; with both POSITION and
		// GRADIENT_RADIUS present the layer still adjusts once, not twice.
		if(initStates.contains("FocusSettings.GRADIENT_RADIUS")
				|| initStates.contains("FocusSettings.POSITION")) {
            object.onFocusAdjust();
        }
		if(initStates.contains("FocusSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onFocusIntensityChanged();
                }
            });
        }
	}

	public String[] getSyncronEventNames() {
	    return eventNames;
    }
	public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

	// Live dispatch for INTENSITY; unlike the replay in add, this calls the layer directly with no
	// thread hop of its own.
	public void $callEvent_FocusSettings_INTENSITY_MAIN_TREAD(FocusUILayer dis) {
        dis.onFocusIntensityChanged();
    }
	public void $callEvent_EditorShowState_TRANSFORMATION(FocusUILayer dis) {
        dis.onTransformationUpdated(getStateModel(EditorShowState.class));
    }
	public void $callEvent_FocusSettings_POSITION(FocusUILayer dis) {
        dis.onFocusAdjust();
    }
	public void $callEvent_FocusSettings_MODE_MAIN_TREAD(FocusUILayer dis) {
        dis.onFocusModeChanged();
    }
	public void $callEvent_FocusSettings_GRADIENT_RADIUS(FocusUILayer dis) {
        dis.onFocusAdjust();
    }

}
