package ly.img.android.pesdk.ui.model.data

import android.util.Log
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool panel class registered under its tool id (UiState.addPanel).
 */
class PanelData(id: String, @JvmField val panelClass: Class<out AbstractToolPanel>) : AbstractAsset(id) {
    override fun getConfigType(): Class<out AbstractAsset> = PanelData::class.java

    /**
     * Creates the panel through its constructor taking the StateHandler; null if that fails.
     */
    fun createPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
        panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
    } catch (e: ReflectiveOperationException) {
        Log.e("PESDK", "Can not create panel $panelClass", e)
        null
    }
}
