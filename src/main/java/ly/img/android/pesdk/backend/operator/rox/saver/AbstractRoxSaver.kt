package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.reflect.KProperty
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * Abstract class of the RoxSaveOperator that allows to do a chunk of work for saving.
 */
abstract class AbstractRoxSaver constructor(
    /**
     * The requesting saver operation of the roxSaver
     */
    private var saveOperation: RoxSaveOperation
) : StateHandlerBindable {
    override var stateHandler: StateHandler = saveOperation.stateHandler
    private val setupBlocks: MutableList<SetupInit<*>> = mutableListOf()
    /**
     * Signal that the export has been started
     */
    var isStarted = false
        private set

    /**
     * Signal that the export finished
     */
    @Volatile
    var isFinished = false
        private set

    /**
     * The image data of the current save operation
     */
    private var previewTexture: GlTexture? = null


    /**
     * The current processing step
     */
    private var iterationStep: Int = 0

    /**
     * Set's the current OpenGl texture if available
     */
    fun updatePreviewTexture(glTexture: GlTexture) {
        previewTexture = glTexture
    }

    /**
     * Should this current export operation been processed with low priority.
     */
    var isLowPriority: Boolean = false

    /**
     * This request single tiles from the source stack, the op have to request this
     * on the GL thread that's why we can't request whole image
     */
    fun requestTile(area: MultiRect, sampling: Float = 1f): GlTexture? {
        val mark = RecyclerMark.obtain()
        val texture = saveOperation.requestSourceAsTextureIfDone(
            Request.obtainIn(mark).apply {
                region = area
                setIsPreviewMode(false)
                sourceSampling = sampling
            }
        )
        // The Request was obtained in this mark, so the mark is recycled only after the request
        // has been made.
        mark.recycle()
        return texture
    }

    companion object {
        private const val TARGET_PREVIEW_FPS = 30
    }

    /**
     * Do on chunk of work, return the prepared texture or null if there is none.
     */
    @Throws(IOException::class)
    fun doAChunkOfWork(): GlTexture? {
        // Check if this is the first run
        if (!isStarted) {
            isStarted = true
            iterationStep = 0

            // Setup blocks run once on the first call, in the order they were created, before
            // startExport. Until then their value holds the UNINITIALIZED_VALUE marker rather than
            // a T.
            for (initObj in setupBlocks) {
                initObj.init()
            }

            startExport()
        }
        startChunkBench()
        // Frame budget is 1000 / 30 = 33 ms in integer division, so each call returns roughly once
        // per preview frame.
        val targetFrameTimeStamp = SystemClock.uptimeMillis() + (1000 / TARGET_PREVIEW_FPS)
        // The body always runs at least once. It stops on DONE, right after one step when
        // isLowPriority is set, or once the 33 ms budget has passed.
        do {
            val result = processChunk(iterationStep)
            when (result) {
                ProcessResult.DONE -> isFinished = true
                ProcessResult.PROCESSING -> iterationStep += 1
                // INIT_PHASE leaves iterationStep unchanged, so the same step is processed again
                // on the next pass.
                ProcessResult.INIT_PHASE -> isFinished = false
            }

        } while (!isFinished && !isLowPriority && targetFrameTimeStamp >= SystemClock.uptimeMillis())
        interruptChunkBench()
        // Runs on the call in which processChunk reported DONE.
        if (isFinished) finishingExport()

        // Hands out the texture set since the last call and clears it, so each texture is returned
        // at most once. The result is null if none was set.
        return previewTexture.apply {
            previewTexture = null
        }
    }

    /**
     * Will be called when the export is starting to setup everything
     */
    @Throws(FileNotFoundException::class)
    abstract fun startExport()

    /**
     * Will be called when a doAChunkOfWork start to start specific chunk benchmarking
     */
    abstract fun startChunkBench()

    /**
     * The result of a chunk processing step
     */
    protected enum class ProcessResult {
        /**
         * Used in the init phase to do one time actions
         */
        INIT_PHASE,

        /**
         * Used while the saving is still in progress
         */
        PROCESSING,

        /**
         * Used when the saving is finished
         */
        DONE,

    }

    /**
     * Called when a chunk of work has done to step the current process
     */
    @Throws(IOException::class)
    protected abstract fun processChunk(iterationStep: Int): ProcessResult

    /**
     * Will be called when a doAChunkOfWork end to stop specific chunk benchmarking
     */
    abstract fun interruptChunkBench()

    /**
     * Will be called when the last chunk of work is done and all ProcessSteps are successful
     */
    abstract fun finishingExport()


    object UNINITIALIZED_VALUE

    protected inner class SetupInit<T : Any>(initializer: () -> T) {
        init {
            // Each instance registers itself when it is constructed, so blocks declared as
            // properties are initialized in declaration order.
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        private var _value: Any? = UNINITIALIZED_VALUE

        @Suppress("UNCHECKED_CAST")
        internal var initializer: () -> T = initializer
            set(value) {
                field = value
            }

        @Suppress("UNCHECKED_CAST")
        val value: T
            get() = _value as T

        fun init() {
            _value = initializer()
        }

        operator fun getValue(thisObj: Any?, property: KProperty<*>): T = value
        override fun toString() = value.toString()
    }
}
