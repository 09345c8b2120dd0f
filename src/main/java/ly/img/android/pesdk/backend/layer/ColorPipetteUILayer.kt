/*
 * Draws a color pipette over the image and moves it in response to touch, with the position kept
 * in ColorPipetteState. While that state is in edit mode, onDrawUI paints a ring filled with the
 * smoothed picked color, a circular preview bitmap clipped by an offscreen mask, outline circles
 * and a four-stroke crosshair. onMotionEvent handles two gestures: a short tap jumps the pipette
 * to the touch point, while a drag eases it toward the finger. Positions are clamped to the
 * visible image region read through limits. Each motion event marks the color dirty and posts a
 * redraw.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.VectorUtils

class ColorPipetteUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    private val colorPipetteState: ColorPipetteState

    /** Visible image region, shrunk by one pixel on the bottom and right edge and rounded. */
    private val limits: MultiRect
        get() {
            // The same permanent MultiRect is overwritten on every read, so callers take one local
            // reference per event instead of reading the property repeatedly.
            return field.also {
                showState.getVisibleImageRegion(transformation, it)
                it.bottom--
                it.right--
                it.roundValues()
            }
        }

    private val layerSavePaint: Paint
    private val previewPaint: Paint
    private val maskPaint: Paint
    private val ringPaint: Paint

    private val dotPaint: Paint
        get() {
            return field.also {
                // The color is recomputed on every read, so the crosshair follows the hysteresis
                // in isCrossfireColorBlack.
                it.color = if (isCrossfireColorBlack()) {
                    0x66_00_00_00
                } else {
                    0x66_ff_ff_ff
                }
            }
        }

    private val outlineColor: Paint
        get() {
            return field.also {
                it.color = if (isCrossfireColorBlack()) {
                    0x29_00_00_00
                } else {
                    0x29_ff_ff_ff
                }
            }
        }

    private var startPosX: Float = 0f
    private var startPosY: Float = 0f

    private var startTime: Long = 0

    /**
     * Hysteresis memory; it only flips once luminance crosses 0.7 upward or 0.3 downward.
     */
    private var isCrossfireColorBlack: Boolean = false

    companion object {
        @JvmField
        var radiusInDPI = 45
        @JvmField
        var ringRadiusInDPI = 53
    }

    init {
        this.colorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
        this.limits = MultiRect.permanent()

        this.layerSavePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        this.previewPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            isAntiAlias = true
            isFilterBitmap = false
        }
        this.maskPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        this.ringPaint = Paint().apply {
            style = Paint.Style.FILL
            color = 0x66_ff_ff_ff
            isAntiAlias = true
            isFilterBitmap = true
        }
        this.dotPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f * uiDensity
            isAntiAlias = true
            isFilterBitmap = true
        }
        this.outlineColor = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f * uiDensity
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    /** Picks a dark crosshair on bright colors, with hysteresis between 0.3 and 0.7 luminance. */
    private fun isCrossfireColorBlack(): Boolean {
        // The weighted sum is rounded to an integer before scaling, so white gives 255/255 = 1.0
        // (switch to black), and gray 128 gives about 0.50, which keeps the previous choice.
        val lum = Math.rint(
            (0.2126f * Color.red(colorPipetteState.color)
                    + 0.7152f * Color.green(colorPipetteState.color)
                    + 0.0722f * Color.blue(colorPipetteState.color)).toDouble()).toFloat() / 255f
        if (!isCrossfireColorBlack && lum > 0.7)
            isCrossfireColorBlack = true
        else if (isCrossfireColorBlack && lum < 0.3)
            isCrossfireColorBlack = false

        return isCrossfireColorBlack
    }

    override fun onActivated() {
        super.onActivated()
        val limits = limits
        // Re-clamps a stored position, because the visible region may differ from the one in use
        // when the position was set.
        if (colorPipetteState.hasInitialPosition()) {
            colorPipetteState.setPosition(
                MathUtils.clamp(colorPipetteState.positionX, limits.left, limits.right),
                MathUtils.clamp(colorPipetteState.positionY, limits.top, limits.bottom)
            )
        }
    }

    private fun obtainPreviewMultiRect(): MultiRect {
        val rect = MultiRect.obtain(
            -radiusInDPI * uiDensity,
            -radiusInDPI * uiDensity,
            radiusInDPI * uiDensity,
            radiusInDPI * uiDensity)
        // Centers a square of side 2 * radius on the pipette; at 45 dp and density 2 that is 180
        // px.
        rect.setCenter(colorPipetteState.positionX, colorPipetteState.positionY)
        return rect
    }

    override fun onDrawUI(canvas: Canvas) {
        if (colorPipetteState.isInEditMode) {
            val previewRect = obtainPreviewMultiRect()
            val centerX = previewRect.centerX()
            val centerY = previewRect.centerY()
            val outerRadius = ringRadiusInDPI * uiDensity

            // Drawn first and 8 dp wider than the preview, so only an outer band of the picked
            // color stays visible.
            ringPaint.color = colorPipetteState.smoothColor
            canvas.drawCircle(centerX, centerY, outerRadius, ringPaint)

            // Isolates the preview in an offscreen layer: the opaque white circle is the mask, and
            // the SRC_IN bitmap keeps only pixels inside it. Without the layer, SRC_IN would
            // combine with everything already on the canvas.
            canvas.saveLayer(previewRect, layerSavePaint, Canvas.ALL_SAVE_FLAG)
            canvas.drawCircle(
                    previewRect.centerX(),
                    previewRect.centerY(),
                    radiusInDPI * uiDensity,
                    maskPaint.also { it.color = 0xff_ff_ff_ff.toInt() })

            colorPipetteState.lockPreview().also {
                if (it != null) {
                    canvas.drawBitmap(it, null, previewRect, previewPaint)
                }
            }
            // Unlocks even when no bitmap was returned, pairing every lockPreview call.
            colorPipetteState.unlockPreview()
            canvas.restore()
            // Outlines are drawn after restore, so the mask does not clip them.
            canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), radiusInDPI * uiDensity, outlineColor)
            canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), ringRadiusInDPI * uiDensity, outlineColor)


            (2f * uiDensity).let {
                // Each stroke starts 2 dp from the center and runs 3 dp outward, leaving a 4 dp
                // gap around the exact sample point.
                canvas.drawLine(previewRect.centerX(), previewRect.centerY() - it,
                        previewRect.centerX(), previewRect.centerY() - (it + 3f * uiDensity), dotPaint)
                canvas.drawLine(previewRect.centerX(), previewRect.centerY() + it,
                        previewRect.centerX(), previewRect.centerY() + (it + 3f * uiDensity), dotPaint)
                canvas.drawLine(previewRect.centerX() - it, previewRect.centerY(),
                        previewRect.centerX() - (it + 3f * uiDensity), previewRect.centerY(), dotPaint)
                canvas.drawLine(previewRect.centerX() + it, previewRect.centerY(),
                        previewRect.centerX() + (it + 3f * uiDensity), previewRect.centerY(), dotPaint)
            }
            // Returns the rectangle obtained in obtainPreviewMultiRect; it must not be used after
            // this.
            previewRect.recycle()
        }
    }

    override fun setImageRect(rect: Rect) {
        // Gives the pipette a default at the image center only once; an existing position is kept.
        if (!colorPipetteState.hasInitialPosition()) {
            colorPipetteState.setPosition(
                rect.exactCenterX(),
                rect.exactCenterY()
            )
        }
    }

    override fun isRelativeToCrop(): Boolean =
        false

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        // Taps are not handled as clicks here; onMotionEvent detects them itself.
        return false
    }

    override fun onMotionEvent(event: TransformedMotionEvent) {
        super.onMotionEvent(event)
        val screenEvent = event.screenEvent
        val diff = screenEvent.obtainTransformDifference()

        val limits = limits

        // A tap counts only if it comes within 150 ms of the last checkpoint and moves less than
        // 20 dp, which is 60 px at density 3.
        if (event.hasClicked() && 150 > System.currentTimeMillis() - startTime
            && 20f * uiDensity > VectorUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
            val pos = screenEvent.getPosition(0)
            colorPipetteState.setPosition(
                MathUtils.clamp(pos[0] - diff.xDiff, limits.left, limits.right),
                MathUtils.clamp(pos[1] - diff.yDiff, limits.top, limits.bottom)
            )
        } else {
            // A checkpoint starts a drag: it records the time for tap detection and the anchor
            // that later differences are added to.
            if (event.isCheckpoint) {
                startTime = System.currentTimeMillis()
                startPosX = colorPipetteState.positionX
                startPosY = colorPipetteState.positionY
            } else {
                var newStartX = startPosX + diff.xDiff
                var newStartY = startPosY + diff.yDiff

                // When the target overshoots a limit, the anchor shifts by the overshoot. For
                // example, with left 0, anchor 10 and diff -30, the anchor becomes 30 and the
                // target 0, so reversing direction moves the pipette at once.
                if (limits.left > newStartX) {
                    startPosX += limits.left - newStartX
                    newStartX = limits.left
                }
                if (limits.right < newStartX) {
                    startPosX += limits.right - newStartX
                    newStartX = limits.right
                }

                if (limits.top > newStartY) {
                    startPosY += limits.top - newStartY
                    newStartY = limits.top
                }
                if (limits.bottom < newStartY) {
                    startPosY += limits.bottom - newStartY
                    newStartY = limits.bottom
                }
                // Moves halfway toward the target on each event: from 100 toward 140 it goes to
                // 120.
                val weight = 0.5f
                colorPipetteState.setPosition(
                    (colorPipetteState.positionX * (1f - weight) + newStartX * weight),
                    (colorPipetteState.positionY * (1f - weight) + newStartY * weight)
                )
            }
        }

        // Releases the pooled difference and screen event obtained above; skipping this would leak
        // pool entries on every event.
        colorPipetteState.setColorDirtyFlag()
        diff.recycle()
        screenEvent.recycle()
        postInvalidateUi()
    }
}
