package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * A rect in values relative to an image: left and right in image widths, top and bottom in image
 * heights, so it stays right when the image is loaded at another size. [sourceAspect] is the
 * width : height of the image it was taken from.
 */
class RelativeRectFast(
    var left: Double,
    var top: Double,
    var right: Double,
    var bottom: Double,
    var sourceAspect: Double
) : Parcelable {

    fun width() = right - left
    fun height() = bottom - top
    fun centerX() = (left + right) / 2.0
    fun centerY() = (top + bottom) / 2.0

    fun set(left: Double, top: Double, right: Double, bottom: Double) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /** Takes [rect], given in the same pixels as [imageRect], relative to [imageRect]. */
    fun set(imageRect: Rect, rect: RectF) {
        val width = imageRect.width().toDouble()
        val height = imageRect.height().toDouble()
        set(
            (rect.left - imageRect.left) / width,
            (rect.top - imageRect.top) / height,
            (rect.right - imageRect.left) / width,
            (rect.bottom - imageRect.top) / height
        )
        sourceAspect = width / height
    }

    /** Writes this rect into [multiRect] in the pixels of [imageRect]. */
    fun getMultiRect(multiRect: MultiRect, imageRect: Rect): MultiRect {
        val width = imageRect.width()
        val height = imageRect.height()
        multiRect.set(
            (imageRect.left + left * width).toFloat(),
            (imageRect.top + top * height).toFloat(),
            (imageRect.left + right * width).toFloat(),
            (imageRect.top + bottom * height).toFloat()
        )
        return multiRect
    }

    fun obtainMultiRect(imageRect: Rect): MultiRect = getMultiRect(MultiRect.obtain(), imageRect)

    /** True if [other] is a RelativeRectFast whose values differ from these by less than 1e-6. */
    fun similar(other: Any?): Boolean {
        return other is RelativeRectFast && similarValues(other.left, other.top, other.right, other.bottom)
    }

    /** True if the values differ from these four by less than 1e-6. */
    fun similarValues(left: Double, top: Double, right: Double, bottom: Double) =
        Math.abs(this.left - left) < SIMILAR_DELTA && Math.abs(this.top - top) < SIMILAR_DELTA &&
            Math.abs(this.right - right) < SIMILAR_DELTA && Math.abs(this.bottom - bottom) < SIMILAR_DELTA

    override fun equals(other: Any?) = other is RelativeRectFast && left == other.left && top == other.top &&
        right == other.right && bottom == other.bottom && sourceAspect == other.sourceAspect

    override fun hashCode() = arrayOf(left, top, right, bottom, sourceAspect).contentHashCode()

    override fun toString() = "RelativeRectFast($left, $top, $right, $bottom, $sourceAspect)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(left)
        dest.writeDouble(top)
        dest.writeDouble(right)
        dest.writeDouble(bottom)
        dest.writeDouble(sourceAspect)
    }

    override fun describeContents() = 0

    companion object {
        private const val SIMILAR_DELTA = 1e-6

        @JvmField
        val CREATOR = object : Parcelable.Creator<RelativeRectFast> {
            override fun createFromParcel(source: Parcel) =
                RelativeRectFast(source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<RelativeRectFast>(size)
        }

        /**
         * The rect of the aspect width : height, as large as fits centred into a stage of
         * stageWidth x stageHeight, relative to the stage.
         */
        @JvmStatic
        fun getRelativeRectCenterInside(width: Double, height: Double, stageWidth: Double, stageHeight: Double): RelativeRectFast {
            val scale = Math.min(stageWidth / width, stageHeight / height)
            val relativeWidth = width * scale / stageWidth
            val relativeHeight = height * scale / stageHeight
            val left = (1.0 - relativeWidth) / 2.0
            val top = (1.0 - relativeHeight) / 2.0
            return RelativeRectFast(left, top, left + relativeWidth, top + relativeHeight, stageWidth / stageHeight)
        }
    }
}
