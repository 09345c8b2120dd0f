package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.MathUtils

/**
 * With the settings of this class you are able to change the color filter which will be used to tint the image
 * of a single linked [ImageStickerAsset]
 */
open class ImageStickerLayerSettings : SpriteLayerSettings {
  private var preConcatColorMatrix: ColorMatrix? = null
  private var postConcatColorMatrix: ColorMatrix? = null

  enum class TintMode(val id: String) {
    NONE("none"), SOLID("solid"),
    COLORIZED("colorized")
  }

  /**
   * Returns the width relative to the width of the image of this edit session's main image
   *
   */
  val relativeWidth: Double get() = if (serializeAspect < 1) stickerSizeValue * serializeAspect else stickerSizeValue

  /**
   * Returns the height relative to the height of the image of this edit session's main image
   */
  val relativeHeight: Double get() = if (serializeAspect < 1) stickerSizeValue else stickerSizeValue / serializeAspect

  val tintMode: TintMode
    get() = if (tintColorValue != 0) TintMode.SOLID else if (inkColorValue != 0) TintMode.COLORIZED else TintMode.NONE

  private var stickerRotationValue: Float by value(0f)

  private var normalizedX: Double by value(0.5)

  private var normalizedY: Double by value(0.5)

  /**
   * Stored unclamped: stickerSize clamps on read, while relativeWidth and relativeHeight use the
   * raw value. At 0.75 with serializeAspect 0.5 the relative width is 0.375 and the height 0.75;
   * with aspect 2 they are 0.75 and 0.375.
   */
  private var stickerSizeValue: Double by value(0.75)

  private var horizontalMirrored: Boolean by value(false)

  protected open var stickerConfigValue: ImageStickerAsset? by value<ImageStickerAsset?>(null, revertStrategy = RevertStrategy.CLONE_REVERT)

  private val colorMatrixValue: ColorMatrix by value(ColorMatrix(), false, RevertStrategy.NONE, false)

  private var tintColorValue: Int by value(0)

  private var inkColorValue: Int by value(0)

  private var contrastValue: Float by value(0f)

  private var brightnessValue: Float by value(0f)

  private var saturationValue: Float by value(0f)

  private var opacityValue: Float by value(1f)

  private var hasInitialPosition: Boolean by value(false)

  var serializeAspect: Double by value(1.0, revertStrategy = RevertStrategy.NONE)

  override fun getTintColor(): Int = tintColorValue

  override fun getInkColor(): Int = inkColorValue

  var contrast: Float
    get() = contrastValue
    set(value) {
      contrastValue = value
      updateColorMatrix()
    }

  var brightness: Float
    get() = brightnessValue
    set(value) {
      brightnessValue = value
      updateColorMatrix()
    }

  var saturation: Float
    get() = saturationValue
    set(value) {
      saturationValue = value
      updateColorMatrix()
    }

  var opacity: Float
    get() = opacityValue
    set(value) {
      opacityValue = value
      updateColorMatrix()
    }

  protected constructor(parcel: Parcel) : super(parcel) {
    // The colour matrix is derived from the restored fields, so it is rebuilt here and after every
    // revert.
    updateColorMatrix()
  }

  constructor(stickerConfig: ImageStickerAsset) : super() {
    this.stickerConfigValue = stickerConfig
  }

  override fun isHorizontalFlipped(): Boolean = horizontalMirrored

  override fun layerCanvasMode(): Int? = 4

  /**
   * Use this method to flip the vertical flip value.
   */
  override fun flipVertical(): ImageStickerLayerSettings = apply {
    // A 180 degree turn plus a horizontal mirror gives a vertical flip; 270 becomes 90. Kotlin's %
    // keeps the dividend's sign, so -270 becomes -90.
    stickerRotationValue = (stickerRotationValue + 180) % 360
    horizontalMirrored = !isHorizontalFlipped
    dispatchEvent(Event.FLIP_VERTICAL)
    dispatchEvent(Event.PLACEMENT_INVALID)
  }

  /**
   * Use this method to flip the horizontal flip value.
   *
   * @return the sticker
   */
  override fun flipHorizontal(): ImageStickerLayerSettings = apply {
    horizontalMirrored = !isHorizontalFlipped
    dispatchEvent(Event.FLIP_HORIZONTAL)
    dispatchEvent(Event.PLACEMENT_INVALID)
  }

  fun hasInitialPosition(): Boolean = hasInitialPosition

  /**
   * Sets the sticker color when it was rendered on an image.
   *
   * @param color Use @{Color#TRANSPARENT} to deactivate the ink, other colors are used as they.
   */
  @Deprecated(message = "please use setStickerColorizeColor instead.",
      replaceWith = ReplaceWith("setStickerColorizeColor"))
  override fun setStickerInk(color: Int) {
    setStickerColorizeColor(color)
  }

  /**
   * Use this method to set the colorize color of the sticker.
   * This feature only works with transparent stickers.
   * There is another feature which could be used with opaque stickers. see [.setStickerSolidColor]
   *
   * @param color Use [Color.TRANSPARENT] to deactivate the colorize feature,
   * other colors are used as they are.
   */
  fun setStickerColorizeColor(color: Int): Unit = with(color) {
    // Colorize and solid colour exclude each other; setting one zeroes the other.
    inkColorValue = this
    tintColorValue = 0
    dispatchEvent(Event.COLORIZE_COLOR)
    dispatchEvent(Event.INK_COLOR)
    updateColorMatrix()
  }

  /**
   * Sets the sticker color when it was rendered on an image.
   *
   * @param color Use [Color.TRANSPARENT] to deactivate the tint, other colors are used as they.
   */
  @Deprecated(message = "please use setStickerSolidColor instead.",
      replaceWith = ReplaceWith("setStickerSolidColor"))
  override fun setStickerTint(color: Int) {
    setStickerSolidColor(color)
  }

  /**
   * Use this method to set a color which will be put on the layer of the sticker.
   * The alpha of the layer will be used to show the sticker on with the given color.
   * To hide the layer just set the alpha to 0.
   *
   * @param color Use [Color.TRANSPARENT] to deactivate the solid color feature,
   * other colors are used as they are.
   */
  fun setStickerSolidColor(color: Int): Unit = with(color) {
    tintColorValue = this
    inkColorValue = Color.TRANSPARENT
    // TINT_COLOR and SOLID_COLOR are the same string, so listeners of either name are notified by
    // both dispatches.
    dispatchEvent(Event.TINT_COLOR)
    dispatchEvent(Event.SOLID_COLOR)
    updateColorMatrix()
  }

  override fun getStickerX(): Double = normalizedX

  override fun getStickerY(): Double = normalizedY

  /**
   * Gets the current sticker size.
   *
   * @return The size can vary between [.MIN_STICKER_SCALING] and [.MAX_STICKER_SCALING]
   */
  val stickerSize: Double
    get() = MathUtils.clamp(stickerSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)

  override fun getStickerRotation(): Float =
    stickerRotationValue


  /**
   * Can be used to set the position of a sticker.
   *
   * @param stickerAngle  The rotation angle in degrees [0 - 360)
   * @param stickerX      The X position 0 to 1 on the image
   * @param stickerY      The Y position 0 to 1 on the image
   * @param stickerSize   The size of the sticker
   *
   * @return The updated LayerSettings
   */
  override fun setPosition(stickerX: Double, stickerY: Double, stickerAngle: Float, stickerSize: Double): ImageStickerLayerSettings = apply {
    normalizedX = stickerX
    normalizedY = stickerY
    stickerSizeValue = stickerSize
    stickerRotationValue = stickerAngle
    // Marks that a position was set explicitly. The angle is stored as given, without normalising
    // it.
    hasInitialPosition = true
    dispatchEvent(Event.POSITION)
    dispatchEvent(Event.PLACEMENT_INVALID)
  }

  open val stickerConfig: ImageStickerAsset
    get() = stickerConfigValue!!

  /**
   * Set the sticker to render
   */
  open fun setStickerConfig(value: ImageStickerAsset): Unit = with(value) {
    var needLayerReset = false
    if (stickerConfigValue != null) {
      // The layer type differs between GIF and still stickers
      needLayerReset = (stickerSource.imageFormat == ImageFileFormat.GIF) !=
          (stickerConfigValue?.stickerSource?.imageFormat == ImageFileFormat.GIF)
    }

    if (needLayerReset) {
      // Detaching before the swap and reattaching after it makes the layer get rebuilt for the new
      // config. The lock keeps resetLayer and the assignment together against layer creation.
      onDetached()
      layerCreationLock.lock()
      resetLayer()
      stickerConfigValue = this
      layerCreationLock.unlock()
      onAttached()
    } else {
      stickerConfigValue = this
    }

    dispatchEvent(Event.CONFIG)
  }

  override fun createLayer(): LayerI {
    val source = stickerConfig.stickerSource
    // The animated layer is only tried for GIF stickers under VESDK and is looked up by
    // reflection. When the class is absent it falls back to the still StickerGlLayer below. Other
    // reflection exceptions are not caught here.
    if (source.imageFormat == ImageFileFormat.GIF && getProduct() == IMGLYProduct.VESDK) {
      try {
        val animatedStickerClass = Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
        val constructor = animatedStickerClass.getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
        return constructor.newInstance(settingsHandler!!, this) as LayerI
      } catch (e: ClassNotFoundException) {
        Log.w("IMGLY", "We have detected a GIF sticker but the module" +
            " `backend:sticker-animated` is " +
            "not included, the sticker will be displayed without animation.")
      }
    }

    return StickerGlLayer(settingsHandler!!, this)
  }

  override fun getLayerToolId(): String = "imgly_tool_sticker_options"

  override fun isSingleton(): Boolean = false

  @Deprecated("")
  override fun setColorMatrix(filter: ColorMatrix): ImageStickerLayerSettings {
    setPreConcatColorMatrix(filter)
    return this
  }

  /**
   * Can set a color matrix filter
   * The filter will be applied on-top of the contrast to this sticker
   * If the contrast is changed the filter value will be re-applied
   */
  fun setPreConcatColorMatrix(preConcatColorMatrix: ColorMatrix?) {
    this.preConcatColorMatrix = preConcatColorMatrix
    updateColorMatrix()
  }

  /**
   * Can set a color matrix filter
   * The filter will be applied on-top of the contrast to this sticker
   * If the contrast is changed the filter value will be re-applied
   *
   * @param postConcatColorMatrix the color matrix that should be applied after
   */
  fun setPostConcatColorMatrix(postConcatColorMatrix: ColorMatrix?) {
    this.postConcatColorMatrix = postConcatColorMatrix
    updateColorMatrix()
  }

  override fun getColorMatrix(): ColorMatrix = colorMatrixValue

  protected fun updateColorMatrix() {
    // The matrix is mutated in place and postConcat accumulates, so it must be reset first.
    // Afterwards the order is solid or colorize, preConcat, saturation, contrast, brightness,
    // opacity, then postConcat; the later matrices act on the result of the earlier ones.
    colorMatrixValue.reset()

    // Convert tint to colors matrix
    if (tintColorValue != 0) {
      val r: Float = Color.red(tintColorValue).toFloat()
      val g: Float = Color.green(tintColorValue).toFloat()
      val b: Float = Color.blue(tintColorValue).toFloat()
      val a: Float = Color.alpha(tintColorValue) / 255f
      val tintColorMatrix = ColorMatrix()
      tintColorMatrix.setSaturation(0f)
      // Offsets in an Android ColorMatrix are on the 0..255 scale, so r, g and b are used raw
      // while alpha is a 0..1 factor. After desaturation every pixel becomes the solid colour with
      // alpha = source alpha * tint alpha; for 0x80FF0000 that gives red at about half the
      // sticker's alpha.
      val m = ColorMatrix(floatArrayOf( // @formatter:off
          0f, 0f, 0f, 0f, r,
          0f, 0f, 0f, 0f, g,
          0f, 0f, 0f, 0f, b,
          0f, 0f, 0f, a, 0f
      )) // @formatter:on


      tintColorMatrix.postConcat(m)

      colorMatrixValue.postConcat(tintColorMatrix)
    } else if (inkColorValue != 0) {
      // Convert ink to colors matrix
      val tintColorMatrix = ColorMatrix()
      colorMatrixValue.setSaturation(0f)
      // After desaturation each channel is scaled by the ink channel / 255. A grey of 200 with ink
      // (255, 0, 0) becomes (200, 0, 0), so only transparent stickers keep their shape.
      colorMatrixValue.postConcat(ColorMatrix(floatArrayOf(
          Color.red(inkColorValue) / 255f, 0f, 0f, 0f, 0f,
          0f, Color.green(inkColorValue) / 255f, 0f, 0f, 0f,
          0f, 0f, Color.blue(inkColorValue) / 255f, 0f, 0f,
          0f, 0f, 0f, Color.alpha(inkColorValue) / 255f, 0f)))
      colorMatrixValue.postConcat(tintColorMatrix)
    }
    preConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }
    colorMatrixValue.postConcat(ColorMatrixUtils.generateSaturationMatrix(saturation))
    colorMatrixValue.postConcat(ColorMatrixUtils.generateContrastMatrix(contrast))
    colorMatrixValue.postConcat(ColorMatrixUtils.generateBrightnessMatrix(brightness))
    colorMatrixValue.postConcat(ColorMatrixUtils.generateOpacityMatrix(opacity))
    postConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }
    dispatchEvent(Event.COLOR_FILTER)
  }

  override fun revertState() {
    super.revertState()
    updateColorMatrix()
  }

  override fun revertState(saveState: Settings.SaveState) {
    super.revertState(saveState)
    updateColorMatrix()
  }

  override fun describeContents(): Int = 0

  override fun isAllowedWithLicensed() = hasFeature(Feature.STICKER)

  /**
   * Always reports non-default state.
   */
  override fun hasNonDefaults(): Boolean = true

  override fun getScaleDownFactor(): Float = 1f

  override fun setStickerRotation(stickerRotation: Float): ImageStickerLayerSettings = apply {
    // The angle is not normalised here.
    stickerRotationValue = stickerRotation
    dispatchEvent(Event.POSITION)
    dispatchEvent(Event.PLACEMENT_INVALID)
  }

  object Event {
    private const val CLASS = "ImageStickerLayerSettings"

    const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

    const val FLIP_HORIZONTAL = "$CLASS.FLIP_HORIZONTAL"

    const val FLIP_VERTICAL = "$CLASS.FLIP_VERTICAL"

    @Deprecated("Use SOLID_COLOR instead.", ReplaceWith("SOLID_COLOR"))
    const val TINT_COLOR = "$CLASS.SOLID_COLOR"

    @Deprecated("Use COLORIZE_COLOR instead.", ReplaceWith("COLORIZE_COLOR"))
    const val INK_COLOR = "$CLASS.COLORIZE_COLOR"

    const val POSITION = "$CLASS.POSITION"

    const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"

    const val COLOR_FILTER = "$CLASS.COLOR_FILTER"

    const val EDIT_MODE = "$CLASS.EDIT_MODE"

    const val SOLID_COLOR = "$CLASS.SOLID_COLOR"

    const val COLORIZE_COLOR = "$CLASS.COLORIZE_COLOR"

    const val CONFIG = "$CLASS.CONFIG"

  }

  companion object {
    /**
     * The minimum factor of how small a sticker can be scaled.
     */
    @JvmField
    var MIN_STICKER_SCALING = 0.05

    /**
     * The maximum factor of how big a sticker can be scaled.
     */
    @JvmField
    var MAX_STICKER_SCALING = 2.5

    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerLayerSettings?> = object : Parcelable.Creator<ImageStickerLayerSettings?> {
      override fun createFromParcel(source: Parcel): ImageStickerLayerSettings = ImageStickerLayerSettings(source)
      override fun newArray(size: Int): Array<ImageStickerLayerSettings?> = arrayOfNulls(size)
    }
  }
}
