/*
 * The main menu lists the tools from UiConfigMainMenu, opens one on tap through
 * UiStateMenu.openMainTool, and offers undo and redo on history level 0. It never starts a history
 * level of its own, since its history settings stay empty. onHistoryChanged sets the undo and redo
 * items from HistoryState and also runs at the end of onAttached, so the buttons match the history
 * as soon as the menu appears. changeQuickOptionVisibility hides the quick options whenever
 * another tool is current.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.panels.item.HistoryOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The main menu: the list of tools, each opening its panel, and the quick options undo and redo.
 */
public class MenuToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<AbstractItem> {
    public static final String TOOL_ID = UiStateMenu.MAIN_TOOL_ID;

    private static final int LAYOUT = R.layout.imgly_panel_tool_main_menu;
    /**
     * These ids are only compared with the ids of this menu's quick options.
     */
    private static final int OPTION_UNDO = 0;
    private static final int OPTION_REDO = 1;
    /**
     * The history level of the main menu, below the levels of the tools.
     */
    private static final int MAIN_HISTORY_LEVEL = 0;

    private final UiStateMenu menuState;
    private final UiConfigMainMenu uiConfig;
    /**
     * The same model the base class holds privately, fetched again so this class can use it.
     */
    private final HistoryState historyState;
    private DataSourceListAdapter quickListAdapter;
    /**
     * Kept for changeQuickOptionVisibility; it is null before the first attach, or when the layout
     * has no quickOptionList.
     */
    private View quickOptionListView;

    public MenuToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        menuState = stateHandler.getStateModel(UiStateMenu.class);
        uiConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
        historyState = stateHandler.getStateModel(HistoryState.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        HorizontalListView listView = panelView.findViewById(R.id.optionList);
        HorizontalListView quickListView = panelView.findViewById(R.id.quickOptionList);
        quickOptionListView = quickListView;

        DataSourceListAdapter listAdapter = new DataSourceListAdapter();
        listAdapter.setData(uiConfig.getToolList());
        listAdapter.setOnItemClickListener(this);
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }

        quickListAdapter = new DataSourceListAdapter();
        quickListAdapter.setData(uiConfig.getQuickOptionsList());
        quickListAdapter.setOnItemClickListener(this);
        if (quickListView != null) {
            quickListView.setAdapter(quickListAdapter);
        }
        // This syncs the undo and redo buttons with the history as soon as the adapter exists.
        onHistoryChanged(historyState);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    public void onItemClick(AbstractItem item) {
        // Tool items open a tool. Undo and redo items act on level 0. Any other item is ignored.
        if (item instanceof ToolItem) {
            menuState.openMainTool(((ToolItem) item).getId());
        } else if (item instanceof HistoryOption) {
            int id = ((OptionItem) item).getId();
            if (id == OPTION_UNDO) {
                // This steps back over the states that accepted tools saved at level 0.
                historyState.undo(MAIN_HISTORY_LEVEL);
            } else if (id == OPTION_REDO) {
                historyState.redo(MAIN_HISTORY_LEVEL);
            }
        }
    }

    /**
     * Enables undo and redo as the history allows.
     */
    protected void onHistoryChanged(HistoryState historyState) {
        // The configured list is iterated, not the adapter, so the enabled flags are set even
        // before attach; only the redraw needs the adapter.
        for (OptionItem option : uiConfig.getQuickOptionsList()) {
            if (option instanceof HistoryOption) {
                HistoryOption historyOption = (HistoryOption) option;
                if (option.getId() == OPTION_UNDO) {
                    historyOption.setEnabled(historyState.hasUndoState(MAIN_HISTORY_LEVEL));
                } else if (option.getId() == OPTION_REDO) {
                    historyOption.setEnabled(historyState.hasRedoState(MAIN_HISTORY_LEVEL));
                }
                if (quickListAdapter != null) {
                    quickListAdapter.invalidateItem(historyOption);
                }
            }
        }
    }

    /**
     * The quick options are shown only while the main menu is the current tool.
     */
    protected void changeQuickOptionVisibility(UiStateMenu menuState) {
        if (quickOptionListView != null) {
            // GONE also removes the space the list takes up, not just its content.
            quickOptionListView.setVisibility(menuState.getCurrentTool() == this ? View.VISIBLE : View.GONE);
        }
    }
}
