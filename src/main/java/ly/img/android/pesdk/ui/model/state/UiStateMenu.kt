/*
 * Manages a stack of open tool panels and announces each change through string events. onBind must
 * run first, because it creates the stack and pushes the main menu panel. Every other member reads
 * the top entry. Removals never reach index 0, so once the main menu is pushed it stays at the
 * bottom. Navigation pushes a sub tool, pops one entry, or trims the stack back to the main menu,
 * detaching each removed panel.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * Holds the stack of open tool panels and dispatches the menu navigation events.
 */
class UiStateMenu : ImglyState() {
    lateinit var toolStack: ToolStack
        private set

    /**
     * Each current accessor reads the last stack entry. Before onBind, toolStack is an
     * uninitialized lateinit and access throws.
     */
    val currentTool: AbstractToolPanel
        get() = toolStack[toolStack.size - 1].toolPanel
    val currentPanelData: PanelData
        get() = toolStack[toolStack.size - 1].panelData
    val currentStackData: StackData
        get() = toolStack[toolStack.size - 1]

    private val progressState: ProgressState by stateHandlerResolve<ProgressState>()

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)

        toolStack = ToolStack(stateHandler)
        // The main menu panel must already be registered through UiState.addPanel or setPanels;
        // otherwise the !! throws during binding.
        val panelData = UiState.getPanelData(MAIN_TOOL_ID)!!
        toolStack.add(panelData)
        dispatchEvent(Event.TOOL_STACK_CHANGED)
        dispatchEvent(Event.ENTER_TOOL)
    }

    /**
     * Save and close are dropped while an export is running. Accept and cancel below always
     * dispatch.
     */
    fun notifySaveClicked() {
        if (!progressState.isExportRunning) {
            dispatchEvent(Event.SAVE_CLICKED)
        }
    }

    fun notifyCloseClicked() {
        if (!progressState.isExportRunning) {
            dispatchEvent(Event.CLOSE_CLICKED)
        }
    }

    fun notifyAcceptClicked() {
        dispatchEvent(Event.ACCEPT_CLICKED)
    }

    fun notifyCancelClicked() {
        dispatchEvent(Event.CANCEL_CLICKED)
    }

    /**
     * Pops only the top panel and never the main menu. The leave-request event goes out while the
     * panel is still on top. The panel is removed before it is detached, and revertChanges runs
     * between detach and onDetach. ENTER_GROUND follows only when the pop leaves just the main
     * menu, for example when size goes from 2 to 1.
     */
    fun goBackwards(revert: Boolean) {
        if (toolStack.size > 1) {
            dispatchEvent(if (revert) Event.CANCEL_AND_LEAVE else Event.ACCEPT_AND_LEAVE)

            val tool = currentStackData
            toolStack.remove(tool)
            tool.toolPanel.detach(revert)
            if (revert) {
                tool.toolPanel.revertChanges()
            }
            tool.toolPanel.onDetach()

            dispatchEvent(Event.TOOL_STACK_CHANGED)

            dispatchEvent(if (revert) Event.LEAVE_AND_REVERT_TOOL else Event.LEAVE_TOOL)
            if (toolStack.size == 1) {
                dispatchEvent(Event.ENTER_GROUND)
            }
        }
    }

    fun openMainMenu() {
        if (toolStack.size > 1) {
            var enter = true
            // Removes entries from the top down to index 1, calling detach(false) on each, without
            // revertChanges or onDetach.
            for (i in toolStack.size - 1 downTo 1) {
                val tool = toolStack.removeAt(i)
                tool.toolPanel.detach(false)
                enter = false
            }
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(if (enter) Event.ENTER_TOOL else Event.LEAVE_TOOL)
            dispatchEvent(Event.ENTER_GROUND)
        }
    }

    fun onLayerListSettingsChanged(listSettings: LayerListSettings) {
        val layer = listSettings.selected
        // A selected layer without a tool id leaves the stack unchanged. No selection returns to
        // the main menu.
        if (layer != null) {
            val toolId = layer.layerToolId
            if (toolId != null) {
                openMainTool(toolId)
            }
        } else {
            openMainMenu()
        }
    }

    /**
     * This overload and the string form of openSubTool fall back to the main menu when the id has
     * no registered panel.
     */
    fun openMainTool(toolId: String) {
        UiState.getPanelData(toolId)?.let {
            openMainTool(it)
        } ?: run {
            openMainMenu()
        }
    }

    fun openSubTool(toolId: String) {
        UiState.getPanelData(toolId)?.let {
            openSubTool(it)
        } ?: run {
            openMainMenu()
        }
    }

    /**
     * Pushes onto the current stack, so sub tools nest. If the panel on top equals newTool,
     * nothing is pushed and only REFRESH_PANEL is sent.
     */
    fun openSubTool(newTool: PanelData) {
        val currentTool = currentStackData
        if (newTool != currentTool.panelData) {
            toolStack.add(newTool)
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(Event.ENTER_TOOL)
        } else {
            dispatchEvent(Event.REFRESH_PANEL)
        }
    }

    /**
     * Replaces everything above the main menu with newTool, so the stack [main, A, B] becomes
     * [main, newTool]. enter stays true only when the stack held just the main menu. If newTool is
     * already on top, its panel is refreshed directly and no event is dispatched.
     */
    fun openMainTool(newTool: PanelData) {
        val stackData = currentStackData
        if (stackData.panelData != newTool) {
            var enter = true
            for (i in toolStack.size - 1 downTo 1) {
                val removeAt = toolStack.removeAt(i)
                removeAt.toolPanel.detach(false)
                enter = false
            }

            toolStack.add(newTool)
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(if (enter) Event.ENTER_TOOL else Event.LEAVE_TOOL)
        } else {
            stackData.toolPanel.refresh()
        }
    }

    class StackData(@JvmField val panelData: PanelData, @JvmField val toolPanel: AbstractToolPanel)
    class ToolStack(private val stateHandler: StateHandler) : ArrayList<StackData>() {
        /**
         * Creates the panel with the bound StateHandler. When createPanel returns null, nothing is
         * pushed and the method returns false.
         */
        fun add(panelData: PanelData): Boolean {
            val abstractToolPanel = panelData.createPanel(stateHandler)
            return if (abstractToolPanel != null) {
                super.add(StackData(panelData, abstractToolPanel))
            } else {
                Log.e("PESDK", "Panel class not found, you may not have included the package")
                false
            }
        }

    }

    /**
     * Each value is prefixed with the class name, for example UiStateMenu.ENTER_TOOL.
     */
    object Event {
        private const val CLASS = "UiStateMenu"
        const val REFRESH_PANEL = "$CLASS.REFRESH_PANEL"
        const val CANCEL_CLICKED = "$CLASS.CANCEL_CLICKED"
        const val CLOSE_CLICKED = "$CLASS.CLOSE_CLICKED"
        const val SAVE_CLICKED = "$CLASS.SAVE_CLICKED"
        const val ACCEPT_CLICKED = "$CLASS.ACCEPT_CLICKED"
        const val CANCEL_AND_LEAVE = "$CLASS.CANCEL_AND_LEAVE"
        const val ACCEPT_AND_LEAVE = "$CLASS.ACCEPT_AND_LEAVE"
        const val LEAVE_TOOL = "$CLASS.LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = "$CLASS.LEAVE_AND_REVERT_TOOL"
        const val ENTER_TOOL = "$CLASS.ENTER_TOOL"
        const val ENTER_GROUND = "$CLASS.ENTER_GROUND"
        const val TOOL_STACK_CHANGED = "$CLASS.TOOL_STACK_CHANGED"
    }

    companion object {
        const val MAIN_TOOL_ID = "imgly_tool_mainmenu"
    }
}
