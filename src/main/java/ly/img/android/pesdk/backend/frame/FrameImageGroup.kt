/*
 * Value type for one side of a patch frame: the middle piece is required, while the corner pieces
 * may be null. It parcels start, middle, tile mode by name and end, in that order.
 */
package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * One side of a [CustomPatchFrameAsset]: an optional start corner (top or left), the middle piece with its
 * [FrameTileMode] and an optional end corner (bottom or right).
 */
data class FrameImageGroup(
    val startSource: ImageSource?,
    val midSource: ImageSource,
    val midTileMode: FrameTileMode,
    val endSource: ImageSource?
) : Parcelable {

    /**
     * A side with no corners, so the drawer gives the middle piece the full length of the side.
     */
    constructor(midSource: ImageSource, midTileMode: FrameTileMode) : this(null, midSource, midTileMode, null)

    /**
     * Reads in the order writeToParcel writes. A null corner comes back as null; the middle piece
     * fails on its !! if it is missing, and valueOf throws if the tile mode name is unknown.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(ImageSource::class.java.classLoader),
        parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
        FrameTileMode.valueOf(parcel.readString()!!),
        parcel.readParcelable(ImageSource::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(startSource, flags)
        dest.writeParcelable(midSource, flags)
        dest.writeString(midTileMode.name)
        dest.writeParcelable(endSource, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameImageGroup> = object : Parcelable.Creator<FrameImageGroup> {
            override fun createFromParcel(source: Parcel) = FrameImageGroup(source)
            override fun newArray(size: Int): Array<FrameImageGroup?> = arrayOfNulls(size)
        }
    }
}
