/*
 * Routes the video start, stop and presentation time events to a VideoTrimToolPanel. Each event is
 * listed only as a main-thread event, and its call method updates the panel's play state or time
 * views.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_VideoState_PRESENTATION_TIME;
import ly.img.android.events.$EventCall_VideoState_VIDEO_START;
import ly.img.android.events.$EventCall_VideoState_VIDEO_STOP;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes play/pause and the presentation time to a VideoTrimToolPanel, all on the main thread.
 */
@Deprecated
public class $VideoTrimToolPanel_EventAccessor extends $EventSet implements
    $EventCall_VideoState_VIDEO_START.MainThread<VideoTrimToolPanel> ,
    $EventCall_VideoState_VIDEO_STOP.MainThread<VideoTrimToolPanel> ,
    $EventCall_VideoState_PRESENTATION_TIME.MainThread<VideoTrimToolPanel>  {

    /**
     * Empty, so none of these events is delivered synchronously on the thread that raises it.
     */
    private static final String[] eventNames = {

    };
    private static final String[] mainThreadEventNames = {
        "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP",
        "VideoState.PRESENTATION_TIME",
    };

    /**
     * When a panel is added after one of these events has already been raised, as recorded in
     * initStates, the matching update is posted to the main thread. The panel then shows the
     * current state without waiting for the next event.
     */
    @Override
    public synchronized void add(Object rawObject) {
        final VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
        super.add(object);
        if (initStates.contains("VideoState.VIDEO_START") || initStates.contains("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updatePlayState();
                }
            });
        }
        if (initStates.contains("VideoState.PRESENTATION_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.updateTimeViews();
                }
            });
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
    public void $callEvent_VideoState_VIDEO_START_MAIN_TREAD(VideoTrimToolPanel object) {
        object.updatePlayState();
    }

    @Override
    public void $callEvent_VideoState_VIDEO_STOP_MAIN_TREAD(VideoTrimToolPanel object) {
        object.updatePlayState();
    }

    @Override
    public void $callEvent_VideoState_PRESENTATION_TIME_MAIN_TREAD(VideoTrimToolPanel object) {
        object.updateTimeViews();
    }
}
