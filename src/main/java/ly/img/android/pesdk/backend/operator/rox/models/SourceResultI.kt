package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable

/**
 * The result of a previous operation, as the next one reads it.
 */
interface SourceResultI : Recyclable {

    enum class Type {
        None, Bitmap, GlTexture
    }

    /**
     * The form the result was made in; the other form is converted on demand.
     */
    val nativeType: Type
    val isComplete: Boolean
    val isDirtySource: Boolean
    val byteSize: Int

    fun hasResult(): Boolean
    fun asBitmap(): Bitmap
    fun asGlTexture(): GlTexture
}
