/*
 * Holds the brush parameters and the Painting of the brush layer. Size, hardness and color are
 * delegated values that are not reverted and name their Event constant on change. Painting is
 * revertible and marks changes. A Brush is assembled on each read from the three current values,
 * with color falling back to DEFAULT_COLOR until one is set. Binding to a StateHandler saves the
 * initial state. The settings count as non-default only while the painting holds chunks.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Contains the current [Painting] and some configuration for the next (or current) initialized brush.
 */
open class BrushSettings : LayerListSettings.LayerSettings {

    /**
     * The saved brush size.
     */
    var brushSize by value<Float>(0.05f, revertStrategy = RevertStrategy.NONE,
            callOnChange = *arrayOf(Event.SIZE))

    /**
     * The saved brush hardness.
     */
    var brushHardness by value<Float>(0.5f, revertStrategy = RevertStrategy.NONE,
            callOnChange = *arrayOf(Event.HARDNESS))

    /**
     * Returns the color of the brush.
     */
    private var brushColorValue by value<Int?>(null, revertStrategy = RevertStrategy.NONE,
            callOnChange = *arrayOf(Event.COLOR))

    /**
     * DEFAULT_COLOR is read on each get while no color is stored, so changing it affects settings
     * that never got a color; hasBrushColor tells the two cases apart.
     */
    var brushColor: Int
        get() = brushColorValue ?: DEFAULT_COLOR

        set(color: Int) {
            brushColorValue = color
        }
    val brush: Brush
        get() = Brush(brushSize, brushHardness, brushColor)

    /**
     * The saved [Painting] contains the painted paints from a short user input.
     */
    var painting by value<Painting>(Painting(), revertStrategy = RevertStrategy.REVERTIBLE_INTERFACE,
            isHasChangesMarker = true, callOnChange = *arrayOf<String>())
        private set

    constructor() : super() {
        painting = Painting()
    }

    final override fun isAllowedWithLicensed() = hasFeature(Feature.BRUSH)

    override fun layerCanvasMode(): Int? = 2

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        saveInitState()
    }

    fun hasBrushColor(): Boolean = brushColorValue != null

    override fun createLayer(): LayerI {
        // The non-null assertion throws NullPointerException if settingsHandler is still null.
        return PaintGlLayer(settingsHandler!!, this)
    }

    override fun getLayerToolId(): String = "imgly_tool_brush"

    override fun isSingleton(): Boolean {
        return true
    }

    override fun hasNonDefaults(): Boolean {
        // Chunks are counted inside withLockRI, so an empty painting reports defaults even if
        // brush values were changed.
        return painting.paintChunks.withLockRI {
            size > 0
        }
    }

    override fun getScaleDownFactor(): Float {
        return 1f
    }

    object Event {
        private const val CLASS = "BrushSettings"
        const val COLOR = "$CLASS.COLOR"
        const val SIZE = "$CLASS.SIZE"
        const val HARDNESS = "$CLASS.HARDNESS"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        var DEFAULT_COLOR = Color.WHITE


        @JvmField
		val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)
            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * State is restored only through the superclass parcel constructor, since this class reads no
     * field itself.
     */
    protected constructor(parcel: Parcel) : super(parcel)
}
