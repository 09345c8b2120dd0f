/*
 * Base for one row of a text design: subclasses build the element list and set size.height in
 * calculateLayoutElements, and render draws each element's text into its frame on a canvas.
 * Elements are computed lazily on first use and are recomputed after that only through layout().
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

abstract class TextDesignRow(val words: Words, val width: Float, var attributes: TextDesignAttributes) {
    var shearingAngle = 0.0f

    private var elements: List<TextDesignElement> = listOf()

    /**
     * Width comes from the constructor, and height stays 0 until a subclass's layout sets it.
     */
    var size = SizeValue(width, 0f)

    protected fun setElements(elements: List<TextDesignElement>) {
        this.elements = elements
    }

    /**
     * Spans the row's current size from the origin. Subclasses read textFrame as the area to lay
     * text into.
     */
    protected open val frame: MultiRect
        get() = MultiRect.obtain(0f, 0f, size.width, size.height)

    protected open val textFrame: MultiRect
        get() = MultiRect.obtain(frame)


    companion object {
        const val RENDER_FONT_SIZE = 1000f
    }

    protected fun getElements(): List<TextDesignElement> {
        // An empty list doubles as "not yet computed", so a row whose layout yields no elements is
        // recomputed on every call.
        if (elements.isEmpty()) {
            elements = calculateLayoutElements()
        }
        return elements
    }

    fun layout() {
        elements = calculateLayoutElements()
    }

    protected abstract fun calculateLayoutElements(): List<TextDesignElement>

    open fun willRender(canvas: Canvas) {

    }

    open fun didRender(canvas: Canvas) {

    }

    open fun render(canvas: Canvas) {
        getElements().forEach {
            canvas.apply {
                // save and restore around each draw keep canvas state changes made for one element
                // from reaching the next.
                save()
                drawTextAccurateInFrame(
                    it.text,
                    DrawableFont(it.font).createTextPaint {
                        textAlign = attributes.alignment
                        textSize = RENDER_FONT_SIZE
                        color = attributes.textColor
                    },
                    textFrame(it, RENDER_FONT_SIZE),
                    it.fixOffset
                )
                restore()
            }
        }
    }

    /**
     * Hook for subclasses to move where an element is drawn. By default it is a copy of the
     * element's own frame, and fontSize is ignored.
     */
    open fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        return MultiRect.obtain(element.frame)
    }
}
