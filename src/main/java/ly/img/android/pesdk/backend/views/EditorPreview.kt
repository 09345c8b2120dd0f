package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * The editor's preview: the GL stage, told of the activity's pause, resume and end.
 */
open class EditorPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GlGround(context, attrs, defStyleAttr) {

    /**
     * The stage is this view's area; once it has one, the editor is ready (and the source loads).
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        showState.setPreviewSize(0, 0, w, h)
        if (!showState.isReady) showState.callReady()
    }

    fun onPause() {
        onPauseEvent2()
    }

    fun onResume() {
        onResumeEvent2()
    }

    /**
     * The editor closes: the view stops rendering.
     */
    fun onShutdown() {
        onPauseEvent2()
    }
}
