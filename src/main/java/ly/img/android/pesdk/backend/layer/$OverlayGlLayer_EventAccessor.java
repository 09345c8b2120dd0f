/*
 * Forwards overlay-setting events to an OverlayGlLayer on the calling thread, since
 * mainThreadEventNames is empty. Intensity and blend mode only ask for a new render, while a
 * backdrop change or a state revert invalidates the layer's cache. add registers the layer, then
 * calls each reaction at most once for events already held in the inherited initStates, with the
 * render call before the cache invalidation.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_OverlaySettings_BACKDROP;
import ly.img.android.events.$EventCall_OverlaySettings_BLEND_MODE;
import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY;
import ly.img.android.events.$EventCall_OverlaySettings_STATE_REVERTED;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@SuppressWarnings({"ALL", "deprecation", "UnnecessaryParentheses", "SynchronizationOnLocalVariableOrMethodParameter"})
@Deprecated
public class $OverlayGlLayer_EventAccessor extends $EventSet implements
        $EventCall_OverlaySettings_INTENSITY.Synchrony<OverlayGlLayer>,
        $EventCall_OverlaySettings_BLEND_MODE.Synchrony<OverlayGlLayer>,
        $EventCall_OverlaySettings_BACKDROP.Synchrony<OverlayGlLayer>,
		$EventCall_OverlaySettings_STATE_REVERTED.Synchrony<OverlayGlLayer>
{
	private final static String[] eventNames = new String[] {
		"OverlaySettings.INTENSITY",
		"OverlaySettings.BLEND_MODE",
		"OverlaySettings.BACKDROP",
		"OverlaySettings.STATE_REVERTED"
	};
	private final static String[] mainThreadEventNames = new String[] {
		
	};

	@Override
	public synchronized void add(Object anything) {
		final OverlayGlLayer object = (OverlayGlLayer)anything;
		super.add(object);
		// Either recorded value only needs a redraw, so one onRenderNeededEvent covers both.
		if(initStates.contains("OverlaySettings.INTENSITY")
				|| initStates.contains("OverlaySettings.BLEND_MODE")) {
            object.onRenderNeededEvent();
        }
		// A reverted state or a new backdrop takes the cache-invalidation path instead. With all
		// four events recorded, the layer gets one render call followed by one invalidation.
		if(initStates.contains("OverlaySettings.STATE_REVERTED")
                || initStates.contains("OverlaySettings.BACKDROP")) {
            object.onCacheInvalidEvent();
        }
	}

	public String[] getSyncronEventNames() {
	    return eventNames;
    }
	public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

	public void $callEvent_OverlaySettings_INTENSITY(OverlayGlLayer dis) {
        dis.onRenderNeededEvent();
    }
	public void $callEvent_OverlaySettings_BLEND_MODE(OverlayGlLayer dis) {
        dis.onRenderNeededEvent();
    }
	public void $callEvent_OverlaySettings_BACKDROP(OverlayGlLayer dis) {
        dis.onCacheInvalidEvent();
    }
	public void $callEvent_OverlaySettings_STATE_REVERTED(OverlayGlLayer dis) {
        dis.onCacheInvalidEvent();
    }

}
