/*
 * Feeds editor-state events to a PaintGlLayer. World transformation changes use the main-thread
 * path, while a canceled layer event is handled on the calling thread by ending the current touch.
 * add registers the layer and replays both handlers for events already present in the inherited
 * initStates.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_CANCELED_LAYER_EVENT;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $PaintGlLayer_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<PaintGlLayer>,
        $EventCall_EditorShowState_CANCELED_LAYER_EVENT.Synchrony<PaintGlLayer>
{
	private final static String[] eventNames = new String[] {
		"EditorShowState.CANCELED_LAYER_EVENT"
	};
	// TRANSFORMATION is main-thread here, unlike in the focus accessor, where the same event is
	// synchronous.
	private final static String[] mainThreadEventNames = new String[] {
		"EditorShowState.TRANSFORMATION"
	};

	@Override
	public synchronized void add(Object anything) {
		final PaintGlLayer object = (PaintGlLayer)anything;
		super.add(object);
		if(initStates.contains("EditorShowState.TRANSFORMATION")) {
            // The current EditorShowState is read inside the runnable, so it is looked up when the
            // runnable runs rather than at registration.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
                }
            });
        }
		if(initStates.contains("EditorShowState.CANCELED_LAYER_EVENT")) {
            // A canceled layer event recorded before registration makes the new layer end its
            // touch right away, on the calling thread.
            object.onTouchEnd();
        }
	}

	public String[] getSyncronEventNames() {
	    return eventNames;
    }
	public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

	public void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(PaintGlLayer dis) {
        dis.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }
	// A canceled layer event is handled the same way as the end of a touch.
	public void $callEvent_EditorShowState_CANCELED_LAYER_EVENT(PaintGlLayer dis) {
        dis.onTouchEnd();
    }

}
