package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A render request being set up; each setter returns the request for chaining.
 */
interface RequestI : Recyclable {
    var region: MultiRect

    /**
     * Source pixels per result pixel.
     */
    var sourceSampling: Float
        get() = asRequested().sourceSample
        set(value) {
            setSourceSampling(value)
        }

    fun setRegion(x: Float, y: Float, width: Float, height: Float): RequestI
    fun setRegion(rect: MultiRect): RequestI
    fun setRegion(x: Float, y: Float, width: Float, height: Float, sourceSample: Float, offset: Int): RequestI
    fun setRegion(rect: MultiRect, sourceSample: Float, offset: Int): RequestI
    fun concatTransformation(matrix: Transformation): RequestI
    fun setTransformation(matrix: Transformation): RequestI
    fun setIsPreviewMode(previewMode: Boolean): RequestI

    /**
     * @param sourceResize result pixels per source pixel (0.5 samples every second pixel).
     */
    fun setSourceScale(sourceResize: Float): RequestI
    fun setSourceSampling(sourceResize: Float): RequestI
    fun setSourceSampling(sourceSample: Int): RequestI = setSourceSampling(sourceSample.toFloat())
    fun asRequested(): Requested
}
