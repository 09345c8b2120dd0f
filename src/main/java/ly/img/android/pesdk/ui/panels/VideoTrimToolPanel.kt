/*
 * Tool panel for trimming video. It reads TrimSettings and VideoState from the state handler,
 * finds its time labels and play/pause toggle when attached, and lets the toggle start or stop
 * playback. updateTimeViews and updatePlayState copy the current state into those views. Both
 * animators fade and slide the whole panel vertically over 300 ms.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import kotlin.math.floor

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

open class VideoTrimToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val trimSettings: TrimSettings = stateHandler.getSettingsModel(TrimSettings::class.java)
    private val videoState: VideoState = stateHandler.getStateModel(VideoState::class.java)
    /**
     * These view references are nullable because findViewById may find no matching id; each update
     * uses safe calls and skips a missing view.
     */
    private var durationTextView: TextView? = null
    private var playPauseToggle: ToggleButton? = null
    private var currentTimeTextView: TextView? = null

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TrimSettings::class.java)

    override fun getLayoutResource(): Int = LAYOUT

    override fun feature(): Feature = Feature.TRIM

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        durationTextView = panelView.findViewById<TextView>(R.id.duration)
        currentTimeTextView = panelView.findViewById<TextView>(R.id.currentTime)

        playPauseToggle = panelView.findViewById<ToggleButton>(R.id.playPauseToggle)?.apply {
            // The click branches on videoState.isPlaying rather than on the toggle's own checked
            // state, so each click flips actual playback.
            this.setOnClickListener {
                if (videoState.isPlaying) {
                    videoState.stopVideo()
                } else {
                    videoState.startVideo()
                }
            }
        }
    }

    override fun onDetached() {}

    protected fun updatePlayState() {
        // Checked means the video is not playing.
        playPauseToggle?.isChecked = !videoState.isPlaying
    }

    protected fun updateTimeViews() {
        // Elapsed time since the trim start, passed through butMin(0L); every time value in this
        // method is in nanoseconds.
        val raWtime = (videoState.presentationTimeInNanoseconds - trimSettings.startTimeInNanoseconds).butMin(0L)
        // A negative end time means the video runs to its full length.
        val end = if (trimSettings.endTimeInNanoseconds < 0) videoState.durationInMicroseconds * 1000 else trimSettings.endTimeInNanoseconds
        val duration = (end - trimSettings.startTimeInNanoseconds).butMin(0L)

        currentTimeTextView?.let {

            // Whole seconds are truncated, then split into minutes and remaining seconds. For
            // example, 90.7e9 ns gives 90 s, minutes = floor(1.5) = 1 and 30 s left, and both are
            // passed as format arguments.
            val seconds = (raWtime / 1e9).toLong()
            val minutes = floor(seconds / 60f).toLong()
            it.text = it.resources
                .getString(R.string.vesdk_trim_current_time, minutes, (seconds - minutes * 60f).toLong())
        }

        durationTextView?.let {
            val seconds = (duration / 1e9).toLong()
            val minutes = floor(seconds / 60f).toLong()
            it.text = it.resources.getString(R.string.vesdk_trim_duration, minutes, (seconds - minutes * 60f).toLong())
        }
    }

    /**
     * The slide starts one panel height below the resting position, read when the animator is
     * created; a panel not yet laid out has height 0 and only fades in.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * Mirrors the show animator: it fades out while sliding down by the panel height, over the
     * same 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    companion object {
        private val LAYOUT = R.layout.imgly_panel_tool_video_trim

        const val TOOL_ID = "imgly_tool_trim"
    }
}
