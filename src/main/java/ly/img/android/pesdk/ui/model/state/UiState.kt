/*
 * Keeps the id of the active tool panel and looks up that tool's title data. The title and panel
 * registries live in the companion object, so every UiState instance and UiStateMenu read the same
 * maps. setToolState copies the id of the top entry on a menu's tool stack, and title then
 * resolves that id against titles.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

class UiState : ImglyState() {
    var toolState: String? = null

    /**
     * Null when no tool id has been set, or when titles has no entry for the id.
     */
    val title: TitleData?
        get() {
            return toolState?.let {
                titles[it]
            }
        }

    fun setToolState(menuState: UiStateMenu) {
        toolState = menuState.currentPanelData.id
    }

    companion object {
        private var titles: ConfigMap<TitleData> = ConfigMap(TitleData::class.java)
        private var panels: ConfigMap<PanelData> = ConfigMap(PanelData::class.java)

        @JvmStatic
        fun addPanel(panel: PanelData): ConfigMap<PanelData> = panels.add(panel)

        @JvmStatic
        fun addTitle(title: TitleData): ConfigMap<TitleData> = titles.add(title)

        @JvmStatic
        fun setPanels(panels: ConfigMap<PanelData>) {
            this.panels = panels
        }

        @JvmStatic
        fun setTitles(titles: ConfigMap<TitleData>) {
            this.titles = titles
        }

        @JvmStatic
        fun getPanelData(id: String): PanelData? = panels[id]
    }

    object Event {
        private const val CLASS = "UiState"
        const val TOOL_MODE = "$CLASS.TOOL_MODE"
    }
}
