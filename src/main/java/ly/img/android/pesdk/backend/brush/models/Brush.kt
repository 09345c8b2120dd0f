package ly.img.android.pesdk.backend.brush.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The tip a [PaintChunk] is painted with: its size (the radius, relative to the image), its hardness
 * (0 soft .. 1 hard edge) and its colour.
 */
data class Brush(val size: Float, val hardnessValue: Float, val color: Int) : Parcelable {

    val radius: Double
        get() = size.toDouble()

    val hardness: Double
        get() = hardnessValue.toDouble()

    /**
     * The distance between two dabs along a stroke, a fifth of the radius.
     */
    val stepSize: Double
        get() = radius / 5

    private constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(size)
        dest.writeFloat(hardnessValue)
        dest.writeInt(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Brush> = object : Parcelable.Creator<Brush> {
            override fun createFromParcel(source: Parcel) = Brush(source)
            override fun newArray(size: Int): Array<Brush?> = arrayOfNulls(size)
        }
    }
}
