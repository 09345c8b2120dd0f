/*
 * Forwards horizontal-flip and aspect events from TransformSettings to a TransformToolPanel, both
 * on the main thread. add registers the panel and, for each of those names already in initStates,
 * posts the matching panel call through ThreadUtils. The handlers below make the same calls for
 * events delivered later.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class $TransformToolPanel_EventAccessor extends $EventSet implements $EventCall_TransformSettings_HORIZONTAL_FLIP.MainThread<TransformToolPanel>, $EventCall_TransformSettings_ASPECT
  .MainThread<TransformToolPanel> {
    /**
     * No event is handled on the delivering thread, so getSyncronEventNames returns this empty
     * array rather than null.
     */
    private static final String[] eventNames = new String[0];
    private static final String[] mainThreadEventNames = {"TransformSettings.HORIZONTAL_FLIP", "TransformSettings.ASPECT"};

    public $TransformToolPanel_EventAccessor() {
    }

    /**
     * A panel added with both names in initStates gets updateUi and onAspectChanged as two
     * separate main-thread posts, issued in that order.
     */
    public synchronized void add(Object rawObject) {
        final TransformToolPanel object = (TransformToolPanel)rawObject;
        super.add(object);
        if(this.initStates.contains("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.updateUi();
                }
            });
        }

        if(this.initStates.contains("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                public void run() {
                    object.onAspectChanged();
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

    public void $callEvent_TransformSettings_HORIZONTAL_FLIP_MAIN_TREAD(TransformToolPanel object) {
        object.updateUi();
    }

    public void $callEvent_TransformSettings_ASPECT_MAIN_TREAD(TransformToolPanel object) {
        object.onAspectChanged();
    }
}
