package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.layout.RowType
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * A text row on a form of its [rowType]. Masked, the form is filled and the text is cut out of
 * it; else the form is outlined and the text drawn inside.
 */
class TextDesignRowMasked(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    val rowType: RowType,
    val isMasked: Boolean = true
) : TextDesignRowSingle(words, width, attributes) {

    /** The form's colour; the renderer sets it before each draw. */
    var backgroundColor: Int = attributes.tintColor

    /** Set by the renderer when the layout is drawn inverted, where the cut-outs end up coloured. */
    var usedInInvertedLayout: Boolean = false

    init {
        val insets = rowType.insets(width)
        imageInsets.set(insets)
        insets.recycle()
    }

    /** The text keeps the left and right insets free; top and bottom come from the row height. */
    override val textFrame: MultiRect
        get() = MultiRect.obtain(super.textFrame).apply {
            left += imageInsets.left
            right -= imageInsets.right
        }

    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    override fun render(canvas: Canvas) {
        val frame = frame
        // One layer per row, so the text cuts out of this row's form only.
        canvas.saveLayer(frame, null)
        drawForm(canvas, frame)
        getElements().forEach {
            canvas.drawTextAccurateInFrame(
                it.text,
                DrawableFont(it.font).createTextPaint {
                    textAlign = attributes.alignment
                    textSize = RENDER_FONT_SIZE
                    color = attributes.textColor
                    if (isMasked) xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                },
                textFrame(it, RENDER_FONT_SIZE),
                it.fixOffset
            )
        }
        canvas.restore()
        frame.recycle()
    }

    private fun drawForm(canvas: Canvas, frame: MultiRect) {
        paint.colorFilter = null
        paint.color = backgroundColor
        paint.style = if (isMasked) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = frame.height * 0.04f
        val banderole = rowType.banderole
        if (banderole != null) {
            paint.setTintColorFilter(backgroundColor)
            canvas.drawImage(banderole.image, frame, paint, ImageDrawMode.FIT)
            return
        }
        // Strokes stay inside the frame.
        val inner = MultiRect.obtain(frame).apply { if (!isMasked) inset(paint.strokeWidth, paint.strokeWidth) }
        val w = inner.width
        val h = inner.height
        val path = Path()
        when (rowType) {
            RowType.speechBubble, RowType.speechBubbleComic -> {
                // The body leaves the bottom inset to the tail; the comic bubble has sharp corners
                // and its tail on the right.
                val tail = imageInsets.bottom / 2f
                val body = MultiRect.obtain(inner).apply { bottom -= tail }
                val radius = if (rowType == RowType.speechBubble) body.height / 4f else 0f
                path.addRoundRect(body, radius, radius, Path.Direction.CW)
                val tailX = if (rowType == RowType.speechBubble) inner.left + w * 0.15f else inner.right - w * 0.3f
                path.moveTo(tailX, body.bottom)
                path.lineTo(tailX - w * 0.05f, inner.bottom)
                path.lineTo(tailX + w * 0.15f, body.bottom)
                path.close()
                body.recycle()
            }
            RowType.watercolor1 -> path.addOval(inner, Path.Direction.CW)
            RowType.watercolor2 -> path.addRoundRect(inner, h / 2f, h / 2f, Path.Direction.CW)
            else -> {
                // A band with curved top and bottom edges.
                path.moveTo(inner.left, inner.top + h * 0.2f)
                path.quadTo(inner.centerX(), inner.top - h * 0.1f, inner.right, inner.top + h * 0.2f)
                path.lineTo(inner.right, inner.bottom - h * 0.2f)
                path.quadTo(inner.centerX(), inner.bottom + h * 0.1f, inner.left, inner.bottom - h * 0.2f)
                path.close()
            }
        }
        canvas.drawPath(path, paint)
        inner.recycle()
    }
}
