package ly.img.android.opengl.textures

/**
 * A texture whose content is made off the GL thread and uploaded by updateTexture() on it.
 */
interface AsyncTextureInterface {
    /**
     * Uploads pending content; true if the texture can be drawn.
     */
    fun updateTexture(): Boolean
}
