/*
 * Draws a fixed 512x512 texture centered inside the visible image region, clipped by a scissor.
 * The GL objects are created in glSetup, so it has to run before onDrawLayer, while
 * transformSettings is read at construction. On the first draw, loadTexture builds the bitmap and
 * requests another render. Each draw then turns the destination rect's corners into vertex and
 * background-texture coordinates and draws a four-vertex triangle strip.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20

import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerShape
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

class WatermarkGlLayer(stateHandler: StateHandler) : GlLayer(stateHandler) {
  private lateinit var transformSettings: TransformSettings
  private lateinit var texture: GlImageTexture
  private lateinit var programLayerDraw: GlProgramShapeDraw
  private lateinit var layerShape: GlLayerShape
  private lateinit var scissor: GlClearScissor
  /**
   * Texture coordinates over the whole image, two floats for each of the four strip vertices.
   */
  private val texturePosData = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f)
  /**
   * Scratch buffers reused on every frame. Both start from the same corner points and are then
   * normalized in different ways.
   */
  private val layerPosData = FloatArray(8)
  private val backgroundTexturePosData = FloatArray(8)

  /**
   * The 512x512 destination is sized against the context's width and height, then moved so that
   * its center matches the context rect's center.
   */
  fun getTextureDestinationRect(contextRect: RectF): MultiRect {
    return MultiRect
      .generateCenteredRect(
        MultiRect.obtain(),
        dst_width = 512.toDouble(),
        dst_height = 512.toDouble(),
        bounds_width = contextRect.width().toDouble(),
        bounds_height = contextRect.height().toDouble(),
        isFullFill = false
      )
      .setCenter(contextRect.centerX(), contextRect.centerY())
  }

  init {
    transformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    willDrawUi = false
  }

  override fun glSetup(): Boolean {
    scissor = GlClearScissor()
    layerShape = GlLayerShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, false)
    texture = GlImageTexture().apply {
      // Linear filtering and edge clamping are set once, when the texture is created.
      setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }
    programLayerDraw = GlProgramShapeDraw()

    return true
  }

  private var isTextureInitialized = false

  override fun onDrawLayer(requested: Requested) {
    if (!isTextureInitialized) {
      loadTexture()
    }

    val visibleRegion = transformSettings.obtainFitRect(requested.transformation)
    val backgroundEdge = requested.region
    scissor.set(visibleRegion, backgroundEdge).enable()

    // The corner points are copied out before the rect is recycled.
    getTextureDestinationRect(visibleRegion).also { rect ->
      rect.getEdges(backgroundTexturePosData)
      rect.recycle()
    }
    visibleRegion.recycle()

    Transformation.obtain().also { localRequestedMatrix ->
      localRequestedMatrix.mapPoints(backgroundTexturePosData)
      localRequestedMatrix.recycle()
    }

    // layerPosData gets a copy of the mapped corners. The copy becomes vertex coordinates, while
    // the original buffer becomes coordinates into the background texture, both taken relative to
    // the requested region.
    System.arraycopy(
      backgroundTexturePosData,
      0,
      layerPosData,
      0,
      backgroundTexturePosData.size
    )

    GlShape.normalizeToTextureCords(backgroundTexturePosData, backgroundEdge)
    GlShape.normalizeToVertexCords(layerPosData, backgroundEdge)

    layerShape.updateVerticesData(layerPosData, texturePosData, backgroundTexturePosData)

    layerShape.enable(programLayerDraw)
    programLayerDraw.setUniformImage(texture)

    // Four vertices give the two triangles of the quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

    layerShape.disable()

    scissor.disable()
  }

  override fun render() = super.render()
  override fun onMotionEvent(event: TransformedMotionEvent) {}
  override fun doRespondOnClick(event: TransformedMotionEvent) = false
  override fun isRelativeToCrop() = false

  private fun loadTexture() {
    val rect = MultiRect.obtain(0, 0, 512, 512)
    val checkFitting = PESDK.checkFitting(
      Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
      rect,
      0.0f,
      0.0f
    )
    // The rect is needed only for the checkFitting call.
    rect.recycle()
    texture.bitmap = checkFitting
    // Setting the flag keeps the bitmap from being built again on every draw, and render() makes
    // the new texture appear.
    isTextureInitialized = true
    render()
  }

  private val imageRect = Rect()

  private val imageRectF = RectF()

  /**
   * Stores the rect in both integer and float form.
   */
  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
    imageRectF.set(rect)
  }
}
