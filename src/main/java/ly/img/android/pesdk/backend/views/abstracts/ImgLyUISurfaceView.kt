package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GLThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A SurfaceView drawn with GL on the shared GL thread. Subclasses set up their GL objects in
 * glSetup (again after a GL context loss) and draw each frame in onDrawGl; render() asks for a
 * frame. The view also draws on its android canvas (onDraw), above the GL picture.
 */
abstract class ImgLyUISurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    protected val stateHandler: StateHandler = StateHandler.findInViewContext(context)

    protected val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    var isAttached = false
        private set

    @Volatile
    private var hasSurface = false
    @Volatile
    private var isPaused = false
    @Volatile
    private var needSetup = true
    private val renderQueued = AtomicBoolean(false)

    /**
     * Only here for its callbacks: a released GL context means glSetup must run again.
     */
    private val glContextWatcher = object : GlObject() {
        override fun onRelease() {
            needSetup = true
        }
    }

    init {
        holder.addCallback(this)
        setWillNotDraw(false)
    }

    /**
     * Sets up the GL objects; false to try again at the next frame. Runs on the GL thread.
     */
    protected abstract fun glSetup(): Boolean

    /**
     * Draws a frame. Runs on the GL thread with this view's surface current.
     */
    protected abstract fun onDrawGl()

    /**
     * True to render even without a visible surface (offscreen), e.g. while exporting.
     */
    open fun getAllowBackgroundRender(): Boolean = false

    open fun render() {
        render(false)
    }

    /**
     * Queues a frame on the GL thread; requests made while one is queued are merged into it.
     *
     * @param force render even while paused.
     */
    open fun render(force: Boolean) {
        val canDraw = (hasSurface && (!isPaused || force)) || getAllowBackgroundRender()
        if (canDraw && renderQueued.compareAndSet(false, true)) {
            val glThread = ThreadUtils.getGlRender()
            glThread.queueEvent(Runnable {
                renderQueued.set(false)
                drawFrame(glThread)
            })
        }
    }

    private fun drawFrame(glThread: GLThread) {
        // A reported surface draws to the holder's window (Robolectric's holder has none: offscreen).
        if (!hasSurface && !getAllowBackgroundRender()) return
        val surface = if (hasSurface) holder.surface else null
        glThread.drawOn(surface) {
            if (needSetup) {
                needSetup = !glSetup()
            }
            if (!needSetup) {
                onDrawGl()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachedToUI(stateHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachedFromUI(stateHandler)
    }

    /**
     * Registers the view for the state events.
     */
    protected open fun onAttachedToUI(stateHandler: StateHandler?) {
        isAttached = true
        stateHandler?.registerSettingsEventListener(this)
    }

    protected open fun onDetachedFromUI(stateHandler: StateHandler) {
        isAttached = false
        stateHandler.unregisterSettingsEventListener(this)
    }

    protected fun onPauseEvent() {
        isPaused = true
    }

    protected fun onResumeEvent() {
        isPaused = false
        render()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        hasSurface = true
        render(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
        ThreadUtils.getGlRenderIfExists()?.releaseWindow(holder.surface)
    }
}
