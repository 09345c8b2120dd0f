/*
 * Draws the selected overlay asset as a textured rectangle blended over the backdrop texture,
 * clipped to the visible image region. Each onDrawLayer call gets the fitted visible rect and
 * derives a cover-scaled destination rect with obtainTextureDestinationRect. It then makes sure
 * the overlay bitmap is in the GL texture, sets intensity, blend mode and the background texture
 * on the layer-draw program, and draws. The isTextureInitialized flag is shared state: glSetup and
 * onCacheInvalidEvent clear it, uploadTexture sets it, and in preview it decides whether the
 * bitmap is loaded again. When the asset is OverlayAsset.NONE_BACKDROP nothing is drawn and
 * needBackdrop reports false.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Rect

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramLayerDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * Layer that blends the selected overlay asset over the backdrop.
 *
 * @param stateHandler the current [StateHandler] of this instance
 * @param settings the overlay settings this layer draws
 */
open class OverlayGlLayer(
  stateHandler: StateHandler,
  private val settings: OverlaySettings
) : GlBackdropLayer(stateHandler) {
  /**
   * Resolved from the state handler on first access, which is the first draw that has an overlay
   * asset.
   */
  private val transformSettings: TransformSettings by lazy(stateHandlerResolve())
  //<editor-fold desc="OpenGlShapes">
  private val scissor by SetupInit { GlClearScissor() }
  private val layerRect by SetupInit { GlLayerRect() }
  private val overlayTexture by SetupInit { GlImageTexture() }
  private val programLayerDraw by SetupInit { GlProgramLayerDraw() }
  //</editor-fold>

  init {
    willDrawUi = false
  }

  override fun glSetup(): Boolean {
    super.glSetup()
    // A new GL setup means the bitmap must be uploaded again, so the flag is cleared and the next
    // preview draw calls uploadTexture.
    isTextureInitialized = false
    return true
  }

  private var isTextureInitialized = false

  override fun onDrawLayer(requested: Requested, backgroundTexture: GlTexture?) {
    val marker = RecyclerMark.obtain()

    val assetConfig = settings.overlayAsset

    if (OverlayAsset.NONE_BACKDROP != assetConfig) {
      val visibleRegion = transformSettings.obtainFitRect(requested.transformation)
      // Each rect is chained onto the marker so that the single marker.recycle() at the end of the
      // method releases them together.
      marker.last.alsoRecyclable = visibleRegion
      marker.last = visibleRegion


      val textureInfo = assetConfig.overlaySource.size

      val textureRect = obtainTextureDestinationRect(
        visibleRegion,
        textureInfo.width,
        textureInfo.height
      )
      marker.last.alsoRecyclable = textureRect
      marker.last = textureRect

      val layerEdge: MultiRect
      val backgroundEdge: MultiRect = requested.region

      // Preview uploads the whole bitmap only once and draws it into textureRect. Export reloads
      // on every call just the part of the bitmap that lies in the requested region and draws it
      // across that whole region.
      if (requested.isPreviewMode) {
        if (!isTextureInitialized) {
          uploadTexture(requested, textureRect)
        }
        layerEdge = textureRect
      } else {
        uploadTexture(requested, textureRect)
        layerEdge = backgroundEdge
      }

      // Cover scaling can make textureRect larger than the image, so the scissor keeps the drawn
      // overlay inside the visible region.
      scissor.set(visibleRegion, backgroundEdge).enable()

      layerRect.setShape(layerEdge, null, backgroundEdge)
      layerRect.setBackgroundTexture(layerEdge, null, backgroundEdge)
      layerRect.enable(programLayerDraw)
      programLayerDraw.setUniformImage(overlayTexture)
      programLayerDraw.setUniformAlpha(settings.intensity)
      programLayerDraw.setUniformBlendmode(settings.blendMode)
      programLayerDraw.setUniformBackgroundImage(backgroundTexture)
      layerRect.draw()
      layerRect.disable()

      scissor.disable()

      scissor.disable()
    }

    marker.recycle()
  }

  private fun uploadTexture(requested: Requested, textureRect: MultiRect) {
    val assetConfig = settings.overlayAsset
    if (assetConfig != OverlayAsset.NONE_BACKDROP) {
      val bitmapSource = assetConfig.overlaySource
      // A preview that cannot load the bitmap shows the missing-or-broken icon, while an export
      // falls back to NOTHING_BITMAP.
      val bitmap = if (requested.isPreviewMode) {
        bitmapSource.getBitmap(requested.width, requested.height, false)
          ?: BitmapFactoryUtils.missingOrBrokenIcon()
      } else {
        bitmapSource.getBitmap(textureRect, requested.region)
          ?: BitmapFactoryUtils.NOTHING_BITMAP
      }
      overlayTexture.bitmap = bitmap
      isTextureInitialized = true
      // Requests another frame so that the newly uploaded bitmap is shown.
      render()
    }
  }

  protected fun onRenderNeededEvent() {
    render()
  }

  protected fun onCacheInvalidEvent() {
    // Forces a re-upload on the next draw, even in preview.
    isTextureInitialized = false
    render()
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
    return false
  }

  override fun needBackdrop() = OverlayAsset.NONE_BACKDROP != settings.overlayAsset


  override fun setImageRect(rect: Rect) {
  }

// UI
  override fun onMotionEvent(event: TransformedMotionEvent) {
  }

  override fun onDrawUI(canvas: Canvas) {

  }

  companion object {
    /**
     * Obtains the rect the texture is drawn into, anchored at the top left of the context rect
     * and scaled so that it covers the context rect.
     */
    fun obtainTextureDestinationRect(contextRect: MultiRect, textureWidth: Int, textureHeight: Int): MultiRect {
      val result = MultiRect.obtainEmpty()

      // The side whose ratio to the context is smaller sets the scale. For example, a 1000x500
      // texture in a 400x400 context has aspect 2, which is not below 1, so exactSample = 500/400
      // = 1.25. That gives a 800x400 rect: the height fits and the width overflows to the right.
      val exactSample = if (textureWidth.toFloat() / textureHeight < contextRect.aspect) {
        textureWidth / contextRect.width()
      } else {
        textureHeight / contextRect.height()
      }

      result.top = contextRect.top
      result.left = contextRect.left
      result.right = contextRect.left + textureWidth / exactSample
      result.bottom = contextRect.top + textureHeight / exactSample

      return result
    }

  }
}
