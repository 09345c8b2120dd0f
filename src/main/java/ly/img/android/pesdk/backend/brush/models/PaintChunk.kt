package ly.img.android.pesdk.backend.brush.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One stroke: the points a finger passed, in order, relative to the image, painted with one [Brush].
 */
class PaintChunk(val brush: Brush) : Parcelable {

    /**
     * x and y of each point, one after the other.
     */
    private val points = ArrayList<Float>()

    val pointCount: Int
        get() = points.size / 2

    /**
     * True once the stroke is done and no point is added any more.
     */
    var isFinalized = false
        internal set

    fun getX(index: Int) = points[index * 2]

    fun getY(index: Int) = points[index * 2 + 1]

    internal fun addPoint(x: Float, y: Float) {
        points.add(x)
        points.add(y)
    }

    private constructor(parcel: Parcel) : this(parcel.readParcelable<Brush>(Brush::class.java.classLoader)!!) {
        parcel.createFloatArray()!!.toCollection(points)
        isFinalized = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(brush, flags)
        dest.writeFloatArray(points.toFloatArray())
        dest.writeInt(if (isFinalized) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaintChunk> = object : Parcelable.Creator<PaintChunk> {
            override fun createFromParcel(source: Parcel) = PaintChunk(source)
            override fun newArray(size: Int): Array<PaintChunk?> = arrayOfNulls(size)
        }
    }
}
