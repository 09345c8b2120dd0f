package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable

/**
 * A frame built from pieces, like a nine-patch: four [FrameImageGroup]s (top, left, right, bottom) laid out
 * around the image as the [FrameLayoutMode] says. It fits any aspect; [CustomPatchFrameDrawer] draws it.
 */
data class CustomPatchFrameAsset(
    val layoutMode: FrameLayoutMode,
    val top: FrameImageGroup,
    val left: FrameImageGroup,
    val right: FrameImageGroup,
    val bottom: FrameImageGroup
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        FrameLayoutMode.valueOf(parcel.readString()!!),
        parcel.readGroup(),
        parcel.readGroup(),
        parcel.readGroup(),
        parcel.readGroup()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(layoutMode.name)
        dest.writeParcelable(top, flags)
        dest.writeParcelable(left, flags)
        dest.writeParcelable(right, flags)
        dest.writeParcelable(bottom, flags)
    }

    override fun describeContents() = 0

    companion object {
        private fun Parcel.readGroup() = readParcelable<FrameImageGroup>(FrameImageGroup::class.java.classLoader)!!

        @JvmField
        val CREATOR: Parcelable.Creator<CustomPatchFrameAsset> = object : Parcelable.Creator<CustomPatchFrameAsset> {
            override fun createFromParcel(source: Parcel) = CustomPatchFrameAsset(source)
            override fun newArray(size: Int): Array<CustomPatchFrameAsset?> = arrayOfNulls(size)
        }
    }
}
