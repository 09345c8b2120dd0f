package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Keeps the state of the overlay.
 */
open class OverlaySettings : LayerListSettings.LayerSettings {

    /**
     * Final, so subclasses cannot bypass the license check. These settings are allowed only when
     * the OVERLAY feature is present.
     */
    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.OVERLAY)

    override fun layerCanvasMode(): Int? = EditorShowState.DEFAULT_CANVAS_MODE

    override fun getLayerToolId(): String? = null

    // Stored value behind [intensity], which clamps every write.
    private var overlayIntensity: Float by ValueImp(0.5f, Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE, true, arrayOf(Event.INTENSITY))

    /**
     * Intensity of the overlay where 0 is not visible and 1 is full visible.
     *
     * Valid values are between `0.0` and `1.0`
     */
    var intensity: Float
        get() = overlayIntensity
        set(value) {
            // Writes go through the clamp, so out-of-range input is pinned rather than rejected:
            // 1.5 is stored as 1, and -0.2 is stored as 0. Storing into overlayIntensity
            // dispatches INTENSITY.
            overlayIntensity = MathUtils.clamp(value, 0, 1)
        }

    /**
     * Blend mode of the overlay.
     *
     * @see BlendMode
     */
    var blendMode: BlendMode?
            by ValueImp(BlendMode.NORMAL, BlendMode::class.java,
                    RevertStrategy.PRIMITIVE, true, arrayOf(Event.BLEND_MODE))

    /**
     * The currently selected overlay.
     */
    var overlayAsset: OverlayAsset
            by ValueImp(OverlayAsset.NONE_BACKDROP, OverlayAsset::class.java,
                    RevertStrategy.PRIMITIVE, true, arrayOf(Event.BACKDROP))

    /**
     * Left as a no-op, so a request to reorder this layer changes nothing.
     */
    override fun bringToFront() = Unit

    /**
     * Reported as a singleton layer, so at most one overlay entry is expected in the layer list.
     */
    override fun isSingleton(): Boolean = true

    object Event {
        /**
         * The class prefix keeps these event strings distinct from other settings that use the
         * same suffixes, such as STATE_REVERTED.
         */
        private const val CLASS = "OverlaySettings"

        /**
         * Indicates that the intensity (opacity) of the overlay changed.
         */
        const val INTENSITY = "${CLASS}.INTENSITY"

        /**
         * Indicates that the [BlendMode] of the overlay changed.
         */
        const val BLEND_MODE = "${CLASS}.BLEND_MODE"

        /**
         * Indicates that the overlay itself changed.
         */
        const val BACKDROP = "${CLASS}.BACKDROP"

        /**
         * Indicates that the state of the overlay was reverted.
         */
        const val STATE_REVERTED = "${CLASS}.STATE_REVERTED"

        /**
         * Indicates that the Position of the overlay changed.
         */
        const val POSITION = "${CLASS}.POSITION"

        /**
         * Indicates that the position of the overlay is invalid.
         */
        const val PLACEMENT_INVALID = "${CLASS}.PLACEMENT_INVALID"
    }

  /**
   * @return Float The scale factor
   */
    override fun getScaleDownFactor(): Float = 1f

    /**
     * The layer gets this settings instance itself, so it reads the live values rather than a
     * snapshot.
     */
    override fun createLayer() = OverlayGlLayer(getSettingsHandler(), this)

    /**
     * Restores the state from a parcel. This constructor is used only by CREATOR below.
     */
    protected constructor(parcel: Parcel) : super(parcel)
    constructor()

    companion object {
        // @JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires
        // by that exact name.
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> =
                object : Parcelable.Creator<OverlaySettings> {
                    override fun createFromParcel(source: Parcel): OverlaySettings =
                            OverlaySettings(source)

                    override fun newArray(size: Int): Array<OverlaySettings?> = arrayOfNulls(size)
                }
    }
}
