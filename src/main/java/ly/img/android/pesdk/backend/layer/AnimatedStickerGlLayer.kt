/*
 * Shows an animated GIF sticker as an OpenGL texture whose frame follows the video timeline.
 * glSetup opens the sticker's raw stream and builds a GIF texture from it. If the stream can't be
 * opened, it builds a static texture of the missing-or-broken icon instead; either way, the sprite
 * size is taken from the texture it chose. Once setup is done, refresh opens the stream again and
 * gives it to the existing GIF texture. Before each draw, the GIF time is set from the timeline.
 * Bitmap caching is switched off: the cache load only clears its flag, and the cache task is
 * empty.
 */
package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20
import android.util.Log
import java.io.InputStream
import ly.img.android.opengl.textures.GlGifTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class AnimatedStickerGlLayer(
    stateHandler: StateHandler,
    settings: ImageStickerLayerSettings
) : StickerGlLayer(stateHandler, settings) {

    val videoState: VideoState by stateHandlerResolve()

    val videoTrim: TrimSettings by stateHandlerResolve()

    /**
     * Loads nothing; it only clears the loading flag so no cache load stays pending.
     */
    override fun loadBitmapCache(pixelSize: Long, sync: Boolean) {
        isCacheLoading = false
    }

    override val loadPictureCacheTask = LoadPictureCacheTask()

    /**
     * Does nothing before setup and returns true on every path, including a failed stream; sync is
     * unused.
     */
    override fun refresh(sync: Boolean): Boolean {
        if (isSetupDone) {
            val stream: InputStream? = try {
                settings.stickerConfig.stickerSource.getRawStream()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (stream == null) {
                return true
            } else {
                // The fallback icon texture from glSetup is not a GlGifTexture, so the stream just
                // opened has no use here and is closed before returning.
                val texture = glTexture as? GlGifTexture ?: run {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
                texture.setInputStream(stream)
                // The sprite size is read again because the new stream may give the texture
                // different dimensions.
                spriteWidth = texture.textureWidth
                spriteHeight = texture.textureHeight
            }
        }
        return true
    }

    override fun glSetup(): Boolean {
        // If the base setup fails, no texture is made and false is returned.
        if (super.glSetup()) {
            val texture: GlTexture
            val stream: InputStream? = try {
                settings.stickerConfig.stickerSource.getRawStream()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (stream == null) {
                Log.e("IMGLY", "AnimatedStickerGlLayer can't load the animated gif sticker. Source stream is broken.")
                texture = GlImageTexture().apply {
                    setBehave(GLES20.GL_LINEAR)
                    setBitmap(BitmapFactoryUtils.missingOrBrokenIcon())
                }
                spriteWidth = texture.textureWidth
                spriteHeight = texture.textureHeight
            } else {
                texture = GlGifTexture().apply {
                    setBehave(GLES20.GL_LINEAR)
                    setInputStream(stream)
                    spriteWidth = textureWidth
                    spriteHeight = textureHeight
                }
            }

            // The texture is complete here, with no async cache step, so the loading flag is
            // cleared and the first texture is marked as rendered.
            this.glTexture = texture
            isCacheLoading = false
            isInitialTextureRendered = true
            return true
        }
        return false
    }

    /**
     * Opens the stream a second time and sets it on the GIF texture that glSetup just created.
     */
    override fun afterGlSetupDone() {
        refresh(true)
    }

    /**
     * The time is in milliseconds from the trim start, clamped at 0 by butMin(0): a presentation
     * time of 3,500,000,000 ns with a trim start of 1,000,000,000 ns gives 2500 ms, and a time
     * before the trim start gives 0.
     */
    override fun onDrawLayer(requested: Requested) {
        (glTexture as? GlGifTexture)
            ?.setTime((videoState.presentationTimeInNanoseconds - videoTrim.startTimeInNanoseconds).butMin(0) / 1000_000L)

        super.onDrawLayer(requested)
    }

    /**
     * The companion values are read when the layer is built, so later changes affect only new
     * layers; the argument order is left, top, right, bottom, then horizontal before vertical
     * center.
     */
    override val snappingHelper = SnappingHelper(SNAP_RANGE_IN_DP, SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT, SNAP_PADDING_BOTTOM, SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER, SORTED_ROTATION_SNAP_POINTS)

    /**
     * An empty run, so scheduling this task loads no picture cache.
     */
    protected inner class LoadPictureCacheTask : ThreadUtils.ReplaceThreadRunnable(renderTaskID) {
        @Synchronized
        override fun run() {
        }
    }

    /**
     * These copy StickerGlLayer's values when the class is set up; assigning new values here
     * doesn't change StickerGlLayer's fields.
     */
    companion object {
        @JvmField
        var CACHE_THRESHOLD = StickerGlLayer.CACHE_THRESHOLD
        @JvmField
        var SNAP_RANGE_IN_DP = StickerGlLayer.SNAP_RANGE_IN_DP
        @JvmStatic
        var SNAP_PADDING_TOP = StickerGlLayer.SNAP_PADDING_TOP
        @JvmStatic
        var SNAP_PADDING_LEFT = StickerGlLayer.SNAP_PADDING_LEFT
        @JvmStatic
        var SNAP_PADDING_RIGHT = StickerGlLayer.SNAP_PADDING_RIGHT
        @JvmStatic
        var SNAP_PADDING_BOTTOM = StickerGlLayer.SNAP_PADDING_BOTTOM
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER = StickerGlLayer.SNAP_TO_VERTICAL_CENTER
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER = StickerGlLayer.SNAP_TO_HORIZONTAL_CENTER
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = StickerGlLayer.SORTED_ROTATION_SNAP_POINTS_90
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_45 = StickerGlLayer.SORTED_ROTATION_SNAP_POINTS_45
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = StickerGlLayer.SORTED_ROTATION_SNAP_POINTS
    }
}
