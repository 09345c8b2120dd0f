package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable

/**
 * The result an operation fills in.
 */
interface ResultI : Recyclable {
    /**
     * False if the operation could not finish the frame yet (e.g. a texture still loading).
     */
    var isComplete: Boolean
    var isDirtySource: Boolean

    fun hasResult(): Boolean
    fun setResult(result: Bitmap): ResultI
    fun setResult(result: GlTexture): ResultI
    fun asSourceResult(): SourceResultI
}
