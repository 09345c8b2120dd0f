package ly.img.android.opengl.textures

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * The editor's source, image or video, ready to be drawn in parts: loadBufferedTexture renders a
 * region of it (in source pixels) into a frame buffer texture. An image is decoded once, fitted
 * into the largest texture; a video plays into an external texture.
 */
class GlSourceTileTexture : GlObject() {

    /**
     * Called when a new video frame is there.
     */
    var onUpdate: (() -> Unit)? = null

    private var imageSource: ImageSource? = null
    private var imageTexture: GlImageTexture? = null
    private var videoTexture: GlVideoTexture? = null
    private var sourceWidth = 1
    private var sourceHeight = 1

    private var startTime = 0L
    private var isPlaying = false

    private val shape by lazy { GlRect() }
    private val program by lazy { GlProgramShapeDraw() }
    private val textureRegion = MultiRect.permanent()

    fun setSource(source: ImageSource, isExport: Boolean) {
        releaseSource()
        imageSource = source
        source.getSize().also {
            sourceWidth = it.width
            sourceHeight = it.height
        }
    }

    /**
     * @param isExport true to decode frame by frame, without sound.
     */
    fun setSource(source: VideoSource, isExport: Boolean) {
        releaseSource()
        videoTexture = GlVideoTexture(source.width, source.height).also {
            it.onUpdate = { onUpdate?.invoke() }
            it.setSource(source, !isExport)
            if (!isExport) it.playVideoAndAudio(startTime, isPlaying)
        }
        sourceWidth = source.width
        sourceHeight = source.height
    }

    fun hasSource() = imageSource != null || videoTexture != null

    val presentationTimeInNanoseconds: Long
        get() = videoTexture?.getPresentationTimeInNanoseconds() ?: 0L

    val isKeyFrame: Boolean
        get() = videoTexture?.isKeyFrame() ?: true

    fun setVideoAndAudioFrame(timeInNanoseconds: Long, isPlaying: Boolean) {
        startTime = timeInNanoseconds
        this.isPlaying = isPlaying
        videoTexture?.playVideoAndAudio(timeInNanoseconds, isPlaying)
    }

    fun startFrameByFrameMode(startAtNanosecond: Long) {
        videoTexture?.startFrameByFrameMode(startAtNanosecond)
    }

    fun stopVideoAndAudioDecoding() {
        videoTexture?.stopVideoAndAudioDecoding()
    }

    /**
     * Waits for the next video frame; false at the end (and always for an image).
     */
    fun waitForNextFrame(): Boolean = videoTexture?.waitForNextFrame() ?: false

    fun seekTo(timeInNanoseconds: Long) {
        videoTexture?.seekTo(timeInNanoseconds)
    }

    fun seekStart() {
        videoTexture?.seekStart()
    }

    fun seekStop() {
        videoTexture?.seekStop()
    }

    fun startVideo() {
        videoTexture?.startVideo()
    }

    fun stopVideo() {
        videoTexture?.stopVideo()
    }

    fun setTimeRange(startInNanoseconds: Long, endInNanoseconds: Long) {
        videoTexture?.also {
            it.minFrameTimeInNanoseconds = startInNanoseconds
            it.maxFrameTimeInNanoseconds = endInNanoseconds
        }
    }

    private fun obtainSourceTexture(): GlTexture? {
        videoTexture?.let {
            it.updateTexture()
            return it
        }
        val source = imageSource ?: return null
        return imageTexture ?: GlImageTexture().also { texture ->
            val maxSize = GlTexture.maxTextureSize
            texture.setBitmap(source.getBitmap(maxSize, maxSize, true))
            imageTexture = texture
        }
    }

    /**
     * Draws the region (source pixels) into the texture, which keeps its size.
     *
     * @return false if there is nothing to draw yet.
     */
    fun loadBufferedTexture(region: MultiRect, texture: GlFrameBufferTexture, waitForComplete: Boolean): Boolean {
        val source = obtainSourceTexture() ?: return false
        // The source texture may be smaller than the source; the region is scaled to it.
        textureRegion.set(region)
        textureRegion.left = region.left * source.textureWidth / sourceWidth
        textureRegion.right = region.right * source.textureWidth / sourceWidth
        textureRegion.top = region.top * source.textureHeight / sourceHeight
        textureRegion.bottom = region.bottom * source.textureHeight / sourceHeight
        try {
            texture.startRecord(true)
            program.setProgramConfig(source.isExternalTexture)
            shape.setTexture(textureRegion, source.textureWidth, source.textureHeight)
            shape.enable(program)
            program.setUniformImage(source)
            shape.draw()
            shape.disable()
        } finally {
            texture.stopRecord()
        }
        return true
    }

    /**
     * The GL context stays, so the old textures are deleted here; releasing the video texture
     * stops its decoders and then releases its source.
     */
    private fun releaseSource() {
        videoTexture?.releaseTexture()
        videoTexture?.releaseGlContext()
        videoTexture = null
        imageTexture?.releaseTexture()
        imageTexture = null
        imageSource = null
    }

    override fun onRelease() {
        imageTexture = null
    }
}
