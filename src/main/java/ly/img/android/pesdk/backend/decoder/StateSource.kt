/*
 * Pairs a DrawableState with a Uri and carries the pair across Parcels: writeToParcel stores the
 * Uri and then the state's ordinal, and CREATOR hands a Parcel to the protected constructor, which
 * reads both back in that order.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.DrawableState

open class StateSource : Parcelable {
    @JvmField
    val uri: Uri
    @JvmField
    val drawableState: DrawableState

    constructor(drawableState: DrawableState, uri: Uri) {
        this.uri = uri
        this.drawableState = drawableState
    }

    /**
     * The Uri comes from Decoder.resourceToUri, so both public constructors fill the same two
     * fields.
     */
    constructor(drawableState: DrawableState, resources: Resources, resourceId: Int) {
        this.uri = Decoder.resourceToUri(resources, resourceId)
        this.drawableState = drawableState
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        // The state is stored by ordinal, so the reader must see DrawableState constants in the
        // same order as the writer.
        dest.writeInt(drawableState.ordinal)
    }

    protected constructor(parcel: Parcel) {
        // Reads must follow the order of writeToParcel: Uri first, then the ordinal.
        this.uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
        val tmpDrawableState = parcel.readInt()
        this.drawableState = (if (tmpDrawableState == -1) null else DrawableState.values()[tmpDrawableState])!!
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StateSource> = object : Parcelable.Creator<StateSource> {
            override fun createFromParcel(source: Parcel): StateSource {
                return StateSource(source)
            }

            override fun newArray(size: Int): Array<StateSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
