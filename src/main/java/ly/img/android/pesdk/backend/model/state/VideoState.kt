/*
 * Tracks video playback for the editor: the current presentation time, the playing flag, key-frame
 * and next-frame flags, and pending seek targets. Each change or request is announced by
 * dispatching one of the Event names, so listeners react to events rather than polling fields.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The video state handle all video progress and action with the video.
 */
open class VideoState : ImglyState() {
    object Event {
        private const val CLASS = "VideoState"
        const val PRESENTATION_TIME = CLASS + ".PRESENTATION_TIME"
        const val VIDEO_STOP = CLASS + ".VIDEO_STOP"
        const val VIDEO_START = CLASS + ".VIDEO_START"
        const val SEEK_START = CLASS + ".SEEK_START"
        const val SEEK_STOP = CLASS + ".SEEK_STOP"
        const val REQUEST_NEXT_FRAME = CLASS + ".REQUEST_NEXT_FRAME"
        const val REQUEST_SEEK = CLASS + ".REQUEST_SEEK"
    }

    var presentationTimeInNanoseconds: Long = 0
        set(value) {
            // Dispatches only on a real change, so setting the same time twice fires no event.
            if (field != value) {
                field = value
                dispatchEvent(Event.PRESENTATION_TIME)
            }
        }

    /**
     * -1 means unknown; each read retries loading it from the video source and keeps -1 while none
     * is set.
     */
    var durationInMicroseconds = -1L
        get() {
            if (field == -1L) {
                loadState.videoSource?.let {
                    field = it.durationInMicroseconds
                }
            }
            return field
        }

    var isPlaying = true
        private set

    /**
     * Volatile so a write on one thread is visible to readers on other threads.
     */
    @Volatile
    var hasNextFrame = true

    @Volatile
    var isKeyFrame = true

    var seekTimeInNanoseconds: Long = -1
        set(value) {
            // Dispatches REQUEST_SEEK on every assignment, even when the value is unchanged.
            field = value
            dispatchEvent(Event.REQUEST_SEEK)
        }

    private val loadState: LoadState by stateHandlerResolve<LoadState>()

    fun startSeek() {
        dispatchEvent(Event.SEEK_START)
    }

    fun stopSeek() {
        dispatchEvent(Event.SEEK_STOP)
    }

    fun startVideo() {
        isPlaying = true
        dispatchEvent(Event.VIDEO_START)
    }

    fun stopVideo() {
        isPlaying = false
        dispatchEvent(Event.VIDEO_STOP)
    }

    fun wantNextFrame() {
        dispatchEvent(Event.REQUEST_NEXT_FRAME)
    }

    protected fun onStartExport() {
        // Resetting to 0 fires PRESENTATION_TIME unless the time is already 0.
        presentationTimeInNanoseconds = 0
    }
}
