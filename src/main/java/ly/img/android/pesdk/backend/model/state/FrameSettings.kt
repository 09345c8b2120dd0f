/*
 * Holds the frame layer's state: the chosen frame asset, its group id, scale and opacity, each
 * stored through a ValueImp delegate. Assigning frameConfig also copies the asset's fixed scale,
 * if it has one, and its group id, then dispatches FRAME_CONFIG. When the crop aspect changes,
 * onAspectInvalidate swaps in a frame of the same group whose aspect matches. onBind saves the
 * initial state once the base binding has run.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Settings for the FrameLayer
 *
 * @see [FrameGlLayer]
 */
open class FrameSettings : LayerListSettings.LayerSettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Returns the canvas mode of this layer.
     */
    override fun layerCanvasMode(): Int? {
        return 0
    }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        saveInitState()
    }

    /**
     * This will match or recover the [FrameAsset] to a given Aspect config
     */
    fun onAspectInvalidate(transformSettings: TransformSettings, config: AssetConfig) {
        val cropRect = transformSettings.aspectConfig

        // If the frame fitting the image exactly, the frame should not be corrected or a new frame selected.
        if (frameConfigValue!!.isAspectFittingFrame
            || frameConfigValue!!.hasEqualAspect(transformSettings.aspectConfig)
        ) {
            return
        }

        val assetMap = config.getAssetMap(FrameAsset::class.java)
        // Looks for an asset with the current group id and an equal aspect, otherwise takes the
        // first asset; first() throws if no frame assets are registered. The backing value is
        // written directly, so frameScale and groupId stay unchanged, unlike with the frameConfig
        // setter.
        frameConfigValue =
            assetMap.find { it.groupId == groupId && it.hasEqualAspect(cropRect) } ?: assetMap.first()
        // Dispatched by hand because the frameConfigValue delegate lists no events of its own.
        dispatchEvent(Event.FRAME_CONFIG)
    }

    /**
     * The asset of the currently used Frame
     * @see getFrameConfig
     */
    private var frameConfigValue: FrameAsset by ValueImp(
        FrameAsset.NONE_FRAME,
        FrameAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )
    var frameConfig: FrameAsset
        get() = frameConfigValue
        set(value) {
            frameConfigValue = value
            // A fixed relative scale on the asset overrides the user's scale; without one, the
            // current frameScale is kept.
            frameScale = if (value.hasFixedRelativeScale())
                value.fixedRelativeScale
            else
                frameScale
            groupId = value.groupId
            dispatchEvent(Event.FRAME_CONFIG)
        }

    /**
     * Defaults to -1 and drives the group match in onAspectInvalidate as well as hashCode.
     */
    private var groupId: Int by ValueImp(
        -1,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    var frameScale: Float by ValueImp(
        0.2f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.FRAME_SCALE)
    )

    var frameOpacity: Float by ValueImp(
        1f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.FRAME_OPACITY)
    )

    final override fun isAllowedWithLicensed(): Boolean {
        return hasFeature(Feature.FRAME)
    }

    override fun getScaleDownFactor(): Float {
        // Comes from a mutable companion field, so changing it affects every FrameSettings
        // instance.
        return DOWN_SCALE_FACTOR_IN_FRAME_MODE
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_frame"
    }

    override fun isSingleton(): Boolean {
        return true
    }

    override fun createLayer(): FrameGlLayer {
        return FrameGlLayer(settingsHandler, this)
    }

    /**
     * The hash is just the group id, so settings sharing a group hash alike whatever their scale
     * or opacity.
     */
    override fun hashCode(): Int {
        return groupId
    }

    object Event {
        private const val CLASS = "FrameSettings"
        const val FRAME_CONFIG = "$CLASS.FRAME_CONFIG"
        const val FRAME_OPACITY = "$CLASS.FRAME_OPACITY"
        const val FRAME_SCALE = "$CLASS.FRAME_SCALE"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }


    companion object {
        @JvmField
        var DOWN_SCALE_FACTOR_IN_FRAME_MODE = 1.1f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings?> = object : Parcelable.Creator<FrameSettings?> {
            override fun createFromParcel(source: Parcel): FrameSettings {
                return FrameSettings(source)
            }

            override fun newArray(size: Int): Array<FrameSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
