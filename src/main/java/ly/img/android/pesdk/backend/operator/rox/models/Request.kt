/*
 * Describes one render request: a region of the source, a sampling factor, a preview flag and a
 * transformation. It is built through the chaining RequestI setters and read as Requested.
 * Instances come from the companion pool, and onRecycle resets every field. generateSourceRequest
 * copies a dependent request and stores that request's effective sample in preStepSourceSample, so
 * samples multiply along a chain of requests. Each region setter recomputes inTextureRegion from
 * the region and the derived pixel size.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import kotlin.math.abs
import kotlin.math.roundToInt

class Request private constructor() : RequestI, Requested {
    override var alsoRecyclable: Recyclable? = null

    /**
     * Effective sample of the request this one was copied from by set. The sourceSample getter
     * multiplies it with the own sample, so 2 here and 1.5 set gives 3.
     */
    private var preStepSourceSample: Float = 1f

    override var region: MultiRect = MultiRect.permanent()
        // Takes the values: the request keeps its own rect, which its recycling resets.
        set(value) {
            setRegion(value)
        }
    override var isPreviewMode: Boolean = true
        private set

    // The effective sample also includes the sample of the request this one depends on.
    override var sourceSample: Float = 1f
        get() = field * preStepSourceSample
        set(sourceSample) {
            field = sourceSample
        }

    /**
     * Output pixel size is the region size divided by the effective sample, rounded. A region 1000
     * units wide at sample 3 gives 333.
     */
    override val width: Int get() = (region.width / sourceSample).roundToInt()
    override val height: Int get() = (region.height / sourceSample).roundToInt()
    override val inTextureRegion: MultiRect = MultiRect.permanent()

    override val transformation: Transformation =
        Transformation.permanent()

    init {
        // Running the reset here makes a fresh instance match a reset one, so isPreviewMode starts
        // false despite its initializer.
        onRecycle()
    }

    override fun onRecycle() {
        isPreviewMode = false
        sourceSample = 1f
        preStepSourceSample = 1f
        transformation.reset()
        region.reset()
        updateInTextureRegion()
    }

    /**
     * Maps the region into output pixel space by dividing each edge by the ratio of region size to
     * rounded pixel size, so its edges fit width and height. Example: left 100 and right 1100 at
     * sample 3 give width 333, xScale about 3.003 and left about 33.3.
     */
    private fun updateInTextureRegion() {
        val xScale: Float = region.width / width
        val yScale: Float = region.height / height


        inTextureRegion.top = region.top / yScale
        inTextureRegion.left = region.left / xScale
        inTextureRegion.right = region.right / xScale
        inTextureRegion.bottom = region.bottom / yScale
    }

    override fun setRegion(x: Float, y: Float, width: Float, height: Float): RequestI {
        region.set(x, y, width, height)
        updateInTextureRegion()
        return this
    }

    override fun setRegion(rect: MultiRect): RequestI {
        region.set(rect)
        updateInTextureRegion()
        return this
    }

    override fun setRegion(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        sourceSample: Float,
        offset: Int
    ): RequestI {
        // The sampling is set first so the margin below uses the new effective sample. Offset 2 at
        // sample 4 adds a margin of 8 region units, so the offset counts in output pixels.
        setSourceSampling(sourceSample)
        region.set(x, y, width, height)
        region.addMargin(offset * this.sourceSample)
        updateInTextureRegion()
        return this
    }

    override fun setRegion(rect: MultiRect, sourceSample: Float, offset: Int): RequestI {
        // Same order as the coordinate variant: sample first, then region, then a margin of offset
        // times the effective sample.
        setSourceSampling(sourceSample)
        region.set(rect)
        region.addMargin(offset * this.sourceSample)
        updateInTextureRegion()
        return this
    }

    override fun concatTransformation(matrix: Transformation): RequestI {
        // postConcat applies the given matrix after the transformation already held.
        transformation.postConcat(matrix)
        return this
    }

    override fun setTransformation(matrix: Transformation): RequestI {
        transformation.set(matrix)
        return this
    }

    override fun setIsPreviewMode(previewMode: Boolean): RequestI {
        isPreviewMode = previewMode
        return this
    }

    override fun setSourceScale(sourceResize: Float): RequestI {
        // Takes a scale, not a sample: a scale of 0.5 stores sample 2. Only the region setters
        // recompute inTextureRegion.
        sourceSample = 1f / sourceResize
        return this
    }

    override fun setSourceSampling(sourceResize: Float): RequestI {
        sourceSample = sourceResize
        return this
    }

    override fun asRequested(): Requested {
        return this
    }


    override fun recycle() {
        // Hands this instance back to the companion pool.
        recycle(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun equals(other: Any?): Boolean {
        // Equality uses region, preview mode, transformation and the pre-step sample within
        // 0.0001, and the effective sample within 0.0001. inTextureRegion is not compared.
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false

        other as Request

        if (region != other.region) return false
        if (isPreviewMode != other.isPreviewMode) return false
        if (transformation != other.transformation) return false
        if (abs(preStepSourceSample - other.preStepSourceSample) > 0.0001f) return false
        if (abs(sourceSample - other.sourceSample) > 0.0001f) return false

        return true
    }

    /**
     * {@inheritDoc}
     */
    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + preStepSourceSample.hashCode()
        result = 31 * result + sourceSample.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + transformation.hashCode()
        result = 31 * result + isPreviewMode.hashCode()
        return result
    }

    /**
     * Copies a dependent request. Its effective sample becomes preStepSourceSample, while this
     * request's own sourceSample is left as it was.
     */
    fun set(request: Requested) {
        this.region.set(request.region)
        this.isPreviewMode = request.isPreviewMode
        this.transformation.set(request.transformation)
        this.preStepSourceSample = request.sourceSample
        updateInTextureRegion()
    }


    override fun toString(): String {
        return "Request(" +
                "preStepSourceSample=$preStepSourceSample, " +
                "region=$region, " +
                "isPreviewMode=$isPreviewMode, " +
                "inTextureRegion=$inTextureRegion, " +
                "transformation=$transformation, " +
                ")"
    }


    companion object : Recycler<Request>(30, { Request() }) {
        // Takes an instance from the pool and copies dependOn into it.
        fun generateSourceRequest(dependOn: Requested): Request = obtain().also {
            it.set(dependOn)
        }
    }

}
