/*
 * Adds an eight-float background texture array to a shape. updateVerticesData sets positions and
 * texture data first, then copies the first eight background values.
 */
package ly.img.android.opengl.canvas

/**
 * A shape with a background texture coordinate ("a_backgroundTexCoord") per vertex.
 */
open class GlLayerShape(verticesData: FloatArray, isStatic: Boolean) : GlShape(verticesData, isStatic) {

    init {
        backgroundTextureCords = FloatArray(8)
    }

    fun updateVerticesData(positionData: FloatArray, textureData: FloatArray, backgroundTextureData: FloatArray) {
        updateVerticesData(positionData, textureData)
        System.arraycopy(backgroundTextureData, 0, backgroundTextureCords!!, 0, 8)
    }
}
