/*
 * Defines the base for one step of a linked rendering pipeline, in which each step gets its input
 * by rendering the step before it. Steps are linked twice, once for preview and once for export,
 * through setters that also set the back link. A render started at any step is handed to the last
 * step of that mode's chain. That step pulls source data from its predecessors inside doOperation.
 * Setup runs lazily before the first render and again after onRelease, and preview results are
 * cached until a step or any predecessor is flagged dirty.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import kotlin.TypeCastException
import kotlin.math.max
import kotlin.reflect.KProperty
import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestI
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

@Suppress("LeakingThis")
abstract class RoxOperation protected constructor() : GlObject(), StateHandlerBindable {

    /**
     * Called by flagAsDirty each time this operation is marked dirty; RoxOperator implements it to
     * forward the change.
     */
    interface Callback {
        fun onDirtyFlag(operation: RoxOperation)
    }

    private var callback: Callback? = null


    private var canCacheFlag = true

    /**
     * Defines if the result of this operation should be cached and reused as long as the operation
     * is not flagged as dirty. The local value is ignored if the previous operation can not cache
     * its result.
     */
    protected var canCache: Boolean
        get() = canCacheFlag && prevOperation?.canCache ?: true
        set(newCanCache) {
            // Only the local flag is stored, and the getter still combines it with every
            // predecessor. For a chain A→B→C where A sets false, C reports false whatever it sets
            // here.
            canCacheFlag = newCanCache
        }

    var isHeadlessRendered = false

    /**
     * This method is called before the first render call and again before the next render call
     * after the operation was released.
     * It is used for one time setups.
     * So the operations variables should also get unbound on onRelease() call.
     */
    protected abstract fun setup()

    /**
     * Starts true so the first render always runs doOperation. It is cleared in render and set
     * again by flagAsDirty and onRelease.
     */
    protected var isDirty = true
    private var needSetup = true
    /**
     * These hold the last preview result and the request that produced it. render copies into them
     * with set instead of replacing the objects, and isDirtyFor compares requests against
     * cachedRequest.
     */
    protected var cache: RequestResult = RequestResult.obtain()
    protected var cachedRequest: Request = Request.obtain()


    /**
     * Setting a successor also points its prevOperation back here, and requestSourceAnswer,
     * isDirtyFor, canCache and getNecessaryMemory walk that back link.
     */
    var nextOperation: RoxOperation? = null
        set(next) {
            next?.prevOperation = this
            field = next
        }

    private var prevOperation: RoxOperation? = null

    /**
     * Works like nextOperation but for the export chain; the two chains are linked separately, so
     * one instance can sit in both.
     */
    var nextExportOperation: RoxOperation? = null
        set(next) {
            next?.prevExportOperation = this
            field = next
        }

    private var prevExportOperation: RoxOperation? = null

    override lateinit var stateHandler: StateHandler

    override fun bindStateHandler(stateHandler: StateHandler) {
        super.bindStateHandler(stateHandler)
    }

    /**
     * Resetting needSetup makes the next render rerun the SetupInit initializers and setup().
     * isDirty forces a fresh doOperation instead of reusing the cache.
     */
    override fun onRelease() {
        needSetup = true
        isDirty = true

    }

    fun setCallback(cb: Callback) {
        this.callback = cb
    }

    //======================== Source request ========================
    private val sourceTextureId: Int = -1


    /**
     * Picks the preview or export predecessor from the request's mode and renders it with the same
     * request. Each call therefore pulls the whole upstream chain, and every predecessor answers
     * from its own cache where it is clean.
     */
    protected open fun requestSourceAnswer(requestI: RequestI): SourceResultI {
        val request = requestI.asRequested()
        val op = if (request.isPreviewMode) prevOperation else prevExportOperation
        if (op == null) {
            val message = "Missing previous operation for \"" + this.javaClass.simpleName +
                    "\", please specify a start operation e.g. a loader or a content generator"

            Log.e("Error", message)
            return prevOperation!!.render(request).asSourceResult()
        }

        return op.render(request).asSourceResult()
    }

    /**
     * The source result is recycled right after the texture is taken from it.
     */
    open fun requestSourceAsTexture(requestI: RequestI): GlTexture? {
        val sourceResult = requestSourceAnswer(requestI)
        val texture = sourceResult.asGlTexture()

        sourceResult.recycle()

        return texture
    }

    /**
     * Works like requestSourceAsTexture but returns null while the source result reports itself
     * incomplete.
     */
    open fun requestSourceAsTextureIfDone(requestI: RequestI): GlTexture? {
        val sourceResult = requestSourceAnswer(requestI)
        val texture = if (sourceResult.isComplete) {
            sourceResult.asGlTexture()
        } else {
            null
        }

        sourceResult.recycle()

        return texture
    }

    fun sourceTextureAsRequested(dependOn: Requested): GlTexture? {
        val request = Request.generateSourceRequest(dependOn)
        val sourceResult = requestSourceAsTexture(request)
        request.recycle()
        return sourceResult
    }

    /**
     * Lets the caller adjust the source request derived from dependOn before it is sent upstream;
     * the temporary request is recycled afterwards.
     */
    open fun requestSourceAsTexture(
        dependOn: Requested,
        block: (RequestI) -> Unit
    ): GlTexture? {
        val request = Request.generateSourceRequest(dependOn)
        block(request)
        val sourceResult = requestSourceAsTexture(request)
        request.recycle()
        return sourceResult
    }

    open fun requestSourceAsBitmap(requestI: RequestI): Bitmap? {
        val sourceResult = requestSourceAnswer(requestI)
        val bitmap = sourceResult.asBitmap()

        sourceResult.recycle()
        return bitmap
    }
    //================================================================

    protected open fun render(requested: Requested): ResultI {
        // SetupInit blocks are initialised before setup(), so setup can already read their values.
        if (needSetup) {
            needSetup = false
            setupBlocks.forEach { it.init() }
            setup()
        }

        val result = RequestResult.obtain()
        // isDirty is cleared before doOperation, so a flagAsDirty raised while the operation runs
        // stays set for the next render.
        if (isDirtyFor(requested)) {
            isDirty = false
            doOperation(requested, result)

            // Only preview renders store into the cache; export renders write nothing here.
            if (canCache && requested.isPreviewMode) {
                cache.set(result)
                cachedRequest.set(requested)
            }
        } else {
            // On a clean preview render, the cache is copied into a fresh result object instead of
            // being returned itself.
            result.set(cache)
        }

        return result
    }

    /**
     * getNecessaryMemory takes the maximum of this factor over the preview chain.
     */
    protected abstract val estimatedMemoryConsumptionFactor: Float

    protected abstract fun doOperation(requested: Requested, result: ResultI)


    /**
     * The step must re-render when caching is off, it is flagged, the render is an export, nothing
     * is cached, or the request differs from the cached one. It also re-renders when any preview
     * predecessor is dirty for the same request, a check that recurses up prevOperation.
     */
    protected open fun isDirtyFor(requested: Requested): Boolean
            = !canCache || isDirty || !requested.isPreviewMode ||
            cache.isEmpty || cachedRequest != requested ||
            prevOperation?.isDirtyFor(requested) ?: false

    object UNINITIALIZED_VALUE

    protected val uiDensity = PESDK.getAppResource().displayMetrics.density

    /**
     * Holds a lazily set value that can be used as a property delegate; its initializer runs in
     * render's setup step and again after each release, not at construction.
     */
    protected inner class SetupInit<T>(internal var initializer: () -> T) {

        private var _value: Any? = UNINITIALIZED_VALUE

        init {
            // Instances declared as subclass properties are created after this base class has
            // initialised setupBlocks, so the list already exists here.
            setupBlocks += this
        }

        @Suppress("UNCHECKED_CAST")
        val value: T
            get() {
                // A null produced by the initializer makes every read throw TypeCastException.
                return _value as? T
                        ?: throw TypeCastException("null cannot be cast to non-null type T")
            }

        operator fun getValue(any: Any?, property: KProperty<*>) = value

        override fun toString(): String {
            return value.toString()
        }

        fun init() {
            _value = initializer()
        }
    }

    private val setupBlocks: MutableList<SetupInit<*>> = mutableListOf()


    /**
     * If the chosen chain has a successor, rendering is handed to that chain's last step, which
     * pulls everything before it. A step without a successor renders itself with a new request of
     * the given mode and recycles the result.
     */
    fun render(isPreview: Boolean) {
        val op = if (isPreview) nextOperation else nextExportOperation

        if (op != null) {
            if (isPreview) {
                last().render(true)
            } else {
                lastAtExport().render(false)
            }
        } else {
            val request = Request.obtain()
            request.setIsPreviewMode(isPreview)
            render(request).recycle()
            request.recycle()
        }
    }

    /**
     * Only this step is marked; its successors notice it through isDirtyFor's walk over
     * prevOperation.
     */
    open fun flagAsDirty() {
        isDirty = true
        callback?.onDirtyFlag(this)
    }


    /**
     * Follows nextOperation until a step has none; for A→B→C, A.last() returns C.
     */
    fun last(): RoxOperation {
        var op = this
        while (true) {
            op = op.nextOperation ?: return op
        }
    }

    fun lastAtExport(): RoxOperation {
        var op = this
        while (true) {
            op = op.nextExportOperation ?: return op
        }
    }

    /**
     * Takes the maximum, not the sum, over this step and all preview predecessors; factors 1.0,
     * 2.5 and 1.5 give 2.5.
     */
    protected fun getNecessaryMemory(): Float {
        var memory = 0f
        var op = this
        while (true) {
            memory = max(memory, op.estimatedMemoryConsumptionFactor)
            op = op.prevOperation ?: return memory
        }
    }

    override fun toString(): String {
        return "RoxOperation{" + "id=" + javaClass.name + '}'.toString()
    }

}
