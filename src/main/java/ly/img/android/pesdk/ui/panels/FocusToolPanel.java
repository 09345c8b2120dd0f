/*
 * The focus panel lists the focus modes of UiConfigFocus and writes the chosen mode into
 * FocusSettings. Option ids are ordinals of FocusSettings.MODE: onAttached selects the option
 * whose id equals the current mode's ordinal, and onItemClick turns an id back into a mode with
 * MODE.values(). FocusSettings is in edit mode from attach until the exit animation starts.
 * Because FocusSettings is the history setting, cancelling restores the mode the tool was opened
 * with.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The focus tool: lists the focus modes of {@link UiConfigFocus}; a choice sets the mode on
 * {@link FocusSettings}. The focus is placed on the FocusUILayer.
 */
public class FocusToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<FocusOption> {
    public static final String TOOL_ID = "imgly_tool_focus";

    private static final int LAYOUT = R.layout.imgly_panel_tool_focus;

    private final FocusSettings focusSettings;
    private final UiConfigFocus uiConfig;

    public FocusToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getSettingsModel(FocusSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigFocus.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    public Feature feature() {
        return Feature.FOCUS;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        // Edit mode stays on until onBeforeDetach turns it off.
        focusSettings.setInEditMode(true);
        HorizontalListView listView = panelView.findViewById(R.id.optionList);
        DataSourceListAdapter listAdapter = new DataSourceListAdapter();
        listAdapter.setData(uiConfig.getOptionList());
        listAdapter.setOnItemClickListener(this);
        // Example: if the current mode has ordinal 2, the option with id 2 is selected. If no id
        // matches, nothing is selected.
        for (FocusOption option : uiConfig.getOptionList()) {
            if (option.getId() == focusSettings.getFocusMode().ordinal()) {
                listAdapter.setSelection(option);
            }
        }
        // If the layout has no optionList, the adapter is built but never shown.
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        focusSettings.setInEditMode(false);
        return super.onBeforeDetach(panelView, revertChanges);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{FocusSettings.class};
    }

    @Override
    public void onItemClick(FocusOption item) {
        // The id must be a valid ordinal; for example, id 1 selects MODE.values()[1]. A larger id
        // throws ArrayIndexOutOfBoundsException.
        focusSettings.setFocusMode(FocusSettings.MODE.values()[item.getId()]);
    }
}
