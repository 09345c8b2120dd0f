package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.linker.ConfigMap

/**
 * The assets of a session (fonts, frames, blend modes, crop aspects, ...), one [ConfigMap] per
 * asset type. The modules' INITs fill it; it travels with the SettingsList.
 */
class AssetConfig : ImglySettings {
    private val assetMaps = HashMap<Class<*>, ConfigMap<*>>()

    constructor() : super()

    private constructor(parcel: Parcel) : super(parcel) {
        val assets = ArrayList<AbstractAsset>()
        parcel.readList(assets, AbstractAsset::class.java.classLoader)
        for (asset in assets) {
            @Suppress("UNCHECKED_CAST")
            (getAssetMap(asset.configType) as ConfigMap<AbstractAsset>).add(asset)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(synchronized(assetMaps) { assetMaps.values.flatMap { it.toList() } })
    }

    /**
     * The map of the given asset type, created empty on first request.
     */
    fun <T : AbstractAsset> getAssetMap(type: Class<T>): ConfigMap<T> = synchronized(assetMaps) {
        @Suppress("UNCHECKED_CAST")
        assetMaps.getOrPut(type) { ConfigMap(type) } as ConfigMap<T>
    }

    fun <T : AbstractAsset> getAssetById(type: Class<T>, id: String?): T? = getAssetMap(type)[id]

    fun <T : AbstractAsset> requireAssetById(type: Class<T>, id: String?): T =
        getAssetById(type, id) ?: throw NoSuchElementException("No ${type.simpleName} with id \"$id\"")

    /** The assets of the given type, in the order they were added. */
    fun <T : AbstractAsset> getAssetList(type: Class<T>): List<T> = getAssetMap(type).toList()

    /**
     * Assets are configuration, not edits.
     */
    override fun hasNonDefaults() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<AssetConfig>(size)
        }
    }
}
