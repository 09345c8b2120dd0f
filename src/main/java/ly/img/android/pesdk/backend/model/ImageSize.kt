/*
 * Holds an image's width and height together with a bitmap config and a rotation, and keeps both
 * the dimensions as given and the dimensions after rotation. Drawing code reads width, height and
 * aspect, which already account for the rotation, while the real fields keep the input order.
 * Instances travel between components as Parcelables, which write and read the fields in one fixed
 * order.
 */
package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class ImageSize : Parcelable {
    /**
     * Width and height as given, before the rotation is applied.
     */
    @JvmField
    val realWidth: Int
    @JvmField
    var realHeight: Int

    /**
     * Width and height with the rotation applied; they are swapped for a 90 or 270 degree rotation.
     * Use this width and height for drawing and calculation only.
     */
    @JvmField
    val width: Int
    @JvmField
    val height: Int
    val rotation: Int

    @JvmField
    val config: Bitmap.Config

    @JvmOverloads constructor(width: Int, height: Int,
                config: Bitmap.Config = Bitmap.Config.ARGB_8888,
                rotation: Int = 0) {
        this.realWidth = width
        this.realHeight = height
        this.rotation = rotation

        // Only a remainder of exactly 90 swaps the sides. Rotations of 90 and 270 swap, so 100x50
        // at 90 degrees gives width 50 and height 100. A rotation of -90 leaves a remainder of -90
        // and is not swapped.
        if (rotation % 180 == 90) {
            this.width = height
            this.height = width
        } else {
            this.width = width
            this.height = height
        }

        this.config = config
    }

    constructor(width: Int, height: Int, rotation: Int = 0) : this(width, height, Bitmap.Config.ARGB_8888, rotation)

    /**
     * The array needs at least two entries: index 0 is the width and index 1 the height.
     */
    @JvmOverloads constructor(size: IntArray,
                config: Bitmap.Config = Bitmap.Config.ARGB_8888,
                rotation: Int = 0)
            : this(size[0], size[1], config, rotation)

    constructor(size: IntArray, rotation: Int = 0) : this(size, Bitmap.Config.ARGB_8888, rotation)

    /**
     * Returns 1 when either side is zero or negative instead of dividing by zero; 50x100 gives
     * 0.5.
     */
    val aspect: Float
        get() = if (isZero) 1f else width.toFloat() / height

    val isZero: Boolean
        get() = width <= 0 || height <= 0

    /**
     * Compares only the rotated width, height and config, so 100x50 at rotation 0 equals 50x100 at
     * rotation 90. hashCode uses the same three fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val size1 = other as ImageSize?

        if (width != size1!!.width) return false
        return if (height != size1.height) false else config == size1.config
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * The write order here must match the read order in the Parcel constructor below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.realWidth)
        dest.writeInt(this.realHeight)
        dest.writeInt(this.width)
        dest.writeInt(this.height)
        dest.writeInt(this.rotation)
        dest.writeSerializable(this.config)
    }

    protected constructor(parcel: Parcel) {
        this.realWidth = parcel.readInt()
        this.realHeight = parcel.readInt()
        this.width = parcel.readInt()
        this.height = parcel.readInt()
        this.rotation = parcel.readInt()
        this.config = parcel.readSerializable() as Bitmap.Config
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    companion object {

        @JvmField
        val ZERO = ImageSize(0, 0)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize {
                return ImageSize(source)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }
    }
}
