/*
 * Links the editor's world transformation to a TextGlLayer. It is the only event here and uses the
 * main-thread path, with eventNames left empty. add registers the layer and, if the event is
 * already in the inherited initStates, hands a catch-up update to ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $TextGlLayer_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<TextGlLayer>
{
	private final static String[] eventNames = new String[] {
		
	};
	private final static String[] mainThreadEventNames = new String[] {
		"EditorShowState.TRANSFORMATION"
	};

	@Override
	public synchronized void add(Object anything) {
		final TextGlLayer object = (TextGlLayer)anything;
		super.add(object);
		// Fires only when the event name is recorded in initStates; otherwise the layer gets no
		// update until the live handler below is invoked.
		if(initStates.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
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

	// Reads EditorShowState at call time through getStateModel, as the replay in add does.
	public void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(TextGlLayer dis) {
        dis.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }

}
