package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A read-only view of a render request: which world region, at which sampling, in which mode.
 */
interface Requested {
    val region: MultiRect
    val isPreviewMode: Boolean

    /**
     * Source pixels per result pixel.
     */
    val sourceSample: Float

    /**
     * Result size in pixels.
     */
    val width: Int
    val height: Int

    /**
     * The region in result pixels.
     */
    val inTextureRegion: MultiRect
    val transformation: Transformation
}
