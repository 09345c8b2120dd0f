package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.layer.ColorPipetteUILayer
import ly.img.android.pesdk.backend.layer.base.LayerI

/**
 * The colour pipette: a UI layer whose position (in stage pixels) picks a colour from the preview
 * that [ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation] copies around it each frame.
 * [color] is the pixel under the pipette, [smoothColor] follows it over a few frames.
 */
open class ColorPipetteState : LayerListSettings.UILayerState {

    var positionX = 0f
        private set
    var positionY = 0f
        private set
    private var hasPosition = false

    var color = Color.WHITE
        private set
    var smoothColor = Color.WHITE
        private set

    @Volatile
    private var colorDirty = false

    private val previewLock = ReentrantLock()
    private var preview: Bitmap? = null

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun createLayer(): LayerI = ColorPipetteUILayer(settingsHandler!!)

    override fun getLayerToolId(): String? = null

    override fun isSingleton() = true

    fun hasInitialPosition() = hasPosition

    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
        hasPosition = true
        dispatchEvent(Event.POSITION)
    }

    /** Marks that the next frame takes the colour anew (the pipette moved). */
    @Synchronized
    fun setColorDirtyFlag() {
        colorDirty = true
    }

    @Synchronized
    fun getAndRemoveColorDirtyFlag(): Boolean {
        val dirty = colorDirty
        colorDirty = false
        return dirty
    }

    /** Copies the ARGB pixels read around the pipette into the preview bitmap. */
    fun setPreview(argb: IntArray, width: Int, height: Int) {
        previewLock.lock()
        try {
            val bitmap = preview.let {
                if (it != null && it.width == width && it.height == height) it
                else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height)
            preview = bitmap
        } finally {
            previewLock.unlock()
        }
    }

    /** The preview, locked until [unlockPreview]; null before the first frame. */
    fun lockPreview(): Bitmap? {
        previewLock.lock()
        return preview
    }

    fun unlockPreview() {
        previewLock.unlock()
    }

    /** Takes the centre pixel of the preview as the colour. */
    fun takeColorFromPreview() {
        previewLock.lock()
        val pixel = try {
            preview?.let { it.getPixel(it.width / 2, it.height / 2) }
        } finally {
            previewLock.unlock()
        }
        if (pixel != null && pixel != color) {
            color = pixel
            dispatchEvent(Event.COLOR)
        }
        updateSmoothColor()
    }

    /** Moves [smoothColor] halfway towards [color]. */
    fun updateSmoothColor() {
        if (smoothColor != color) {
            val from = smoothColor
            val to = color
            fun mix(a: Int, b: Int) = if (Math.abs(a - b) <= 1) b else (a + b) / 2
            smoothColor = Color.argb(
                mix(Color.alpha(from), Color.alpha(to)),
                mix(Color.red(from), Color.red(to)),
                mix(Color.green(from), Color.green(to)),
                mix(Color.blue(from), Color.blue(to))
            )
            dispatchEvent(Event.SMOOTH_COLOR)
        }
    }

    object Event {
        private const val CLASS = "ColorPipetteState"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
        const val POSITION = "$CLASS.POSITION"
        const val COLOR = "$CLASS.COLOR"
        const val SMOOTH_COLOR = "$CLASS.SMOOTH_COLOR"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorPipetteState> = object : Parcelable.Creator<ColorPipetteState> {
            override fun createFromParcel(source: Parcel): ColorPipetteState = ColorPipetteState(source)
            override fun newArray(size: Int): Array<ColorPipetteState?> = arrayOfNulls(size)
        }
    }
}
