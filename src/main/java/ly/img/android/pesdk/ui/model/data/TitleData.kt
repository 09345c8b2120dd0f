package ly.img.android.pesdk.ui.model.data

import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * The title shown in the title bar while the tool with this id is open.
 */
class TitleData(id: String, @JvmField @StringRes val titleRes: Int) : AbstractAsset(id) {
    override fun getConfigType(): Class<out AbstractAsset> = TitleData::class.java
}
