package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * State that holds the current image source.
 */
open class LoadSettings : ImglySettings {

    constructor()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The current set image source for the editor
     *
     * @see setSource
     * @see getSource
     */
    var source: Uri? by ValueImp<Uri?>(
        null,
        Uri::class.java,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf(Event.SOURCE)
    )

    /**
     * Defaults to true, so a source counts as delete protected unless setSource passes false.
     */
    var isDeleteProtectedSource: Boolean by ValueImp(
        true,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf<String>()
    )

    /**
     * Set mandatory source information for the editor:
     *
     * @param source The source to load
     * @param deleteProtectedSource Whether the given source is delete protected
     * @return this LoadSettings
     */
    fun setSource(source: Uri?, deleteProtectedSource: Boolean): LoadSettings {
        // Sets the source and its protection flag in one call so the two always match; returns
        // this for chaining.
        this.source = source
        this.isDeleteProtectedSource = deleteProtectedSource
        return this
    }

    /**
     * Always false, even after a source is set, so these settings never report non-default values.
     */
    override fun hasNonDefaults(): Boolean {
        return false
    }

    object Event {
        private const val CLASS = "LoadSettings"
        const val SOURCE = "$CLASS.SOURCE"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings?> = object : Parcelable.Creator<LoadSettings?> {
            override fun createFromParcel(source: Parcel): LoadSettings {
                return LoadSettings(source)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
