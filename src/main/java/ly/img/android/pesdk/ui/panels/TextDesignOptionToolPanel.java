/*
 * Options panel for the selected text design layer. The design list switches the layer's
 * TextDesign asset and also records the chosen id in UiStateTextDesign. The quick option list
 * dispatches by item id to add, edit, invert, bring to front, undo and redo. setSelection mirrors
 * the layer into both lists when the panel attaches and on refresh. onHistoryChanged and
 * onLayerOrderChange enable or disable the toggle options. Layer lookups go through
 * getCurrentTextDesignSettings, which returns null unless the selected layer is a text design, so
 * layer edits are skipped when no text design is selected.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.text_design.R;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * Edit panel of the selected text design: the list of designs to lay its text out in, and the
 * quick options to add or edit a text design, invert it, bring it to front, undo and redo.
 */
public class TextDesignOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem> {
    public static final String TOOL_ID = "imgly_tool_text_design_options";

    /**
     * These ids are compared with getId() of the configured quick options; an item whose id has no
     * case in onItemClick does nothing.
     */
    public static final int OPTION_INVERT = 0;
    public static final int OPTION_TO_FRONT = 1;
    public static final int OPTION_EDIT = 2;
    public static final int OPTION_UNDO = 3;
    public static final int OPTION_REDO = 4;
    public static final int OPTION_ADD = 5;

    private static final int LAYOUT = R.layout.imgly_panel_tool_text_options;

    private HorizontalListView designListView;
    private HorizontalListView quickOptionListView;
    private DataSourceListAdapter designListAdapter;
    private DataSourceListAdapter quickListAdapter;
    /**
     * Kept so setSelection, onHistoryChanged and onLayerOrderChange can find options by type or
     * id; it is null until onAttached, which those methods check for.
     */
    private ArrayList<OptionItem> quickOptionList;

    private final LayerListSettings layerSettings;
    private final UiConfigTextDesign uiConfig;

    public TextDesignOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfig = stateHandler.getSettingsModel(UiConfigTextDesign.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        designListView = view.findViewById(R.id.optionList);
        quickOptionListView = view.findViewById(R.id.quickOptionList);

        designListAdapter = new DataSourceListAdapter();
        designListAdapter.setData(uiConfig.getTextDesignList());
        // The design list has its own listener, onDesignClick, because its items are
        // TextDesignItem while this panel's onItemClick takes OptionItem.
        designListAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<TextDesignItem>) this::onDesignClick);
        designListView.setAdapter(designListAdapter);

        quickOptionList = uiConfig.getQuickOptionList();
        quickListAdapter = new DataSourceListAdapter();
        quickListAdapter.setData(quickOptionList);
        quickListAdapter.setOnItemClickListener(this);
        quickOptionListView.setAdapter(quickListAdapter);

        // Runs last because setSelection needs designListAdapter and quickOptionList, which are
        // both assigned above.
        setSelection();
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        // The selected text design leaves edit mode whenever the panel detaches, whether or not
        // changes are reverted, and before the base class handles the detach.
        TextDesignLayerSettings selected = getCurrentTextDesignSettings();
        if (selected != null) {
            selected.setInEditMode(false);
        }
        return super.onBeforeDetach(panelView, revertChanges);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Animates the two lists rather than the panel view: both fade in over 300 ms, and only
        // the design list slides up by its own height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(designListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(designListView, "translationY", designListView.getHeight(), 0)
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(designListView, quickOptionListView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Unlike the show animation, the exit fades the whole panel view and slides it down by the
        // design list's height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, designListView.getHeight())
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public void refresh() {
        // A refresh only re-syncs the list selections with the selected layer.
        setSelection();
    }

    /**
     * Selects the design of the selected layer in the list, and the invert option while it is
     * inverted.
     */
    public void setSelection() {
        TextDesignLayerSettings settings = getCurrentTextDesignSettings();
        // Before onAttached the adapter is null, so a refresh at that point does nothing; the same
        // happens when no text design is selected.
        if (settings == null || designListAdapter == null) {
            return;
        }
        // The design is found by matching the layer's sticker config id against the ids in the
        // design list.
        designListAdapter.setSelection(uiConfig.getTextDesignList().findById(settings.getStickerConfig().getId()));
        OptionItem invertOption = null;
        // The last TextDesignInvertOption found is used; if there is none, null is selected below
        // whether or not the layer is inverted.
        for (OptionItem option : quickOptionList) {
            if (option instanceof TextDesignInvertOption) {
                invertOption = option;
            }
        }
        // The invert option is highlighted only while the layer is inverted; otherwise null is
        // passed to the adapter.
        quickListAdapter.setSelection(settings.isInverted() ? invertOption : null);
    }

    /**
     * Lays the selected text out in the chosen design, which new text designs then use too.
     */
    protected void onDesignClick(TextDesignItem item) {
        TextDesignLayerSettings settings = getCurrentTextDesignSettings();
        // The layout id is stored even when no text design is selected, so the choice is kept in
        // UiStateTextDesign either way.
        getStateHandler().getStateModel(UiStateTextDesign.class).setLayoutId(item.getId());
        if (settings != null) {
            AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
            // The clicked item's id looks up the TextDesign asset, which replaces the layer's
            // sticker config.
            settings.setStickerConfig(assetConfig.requireAssetById(TextDesign.class, item.getId()));
            saveLocalState();
        }
    }

    @Override
    public void onItemClick(OptionItem entity) {
        TextDesignLayerSettings selected = getCurrentTextDesignSettings();
        // Dispatch is by id alone; undo and redo run even with no text design selected.
        switch (entity.getId()) {
            case OPTION_ADD:
                // Without a selection the text design panel makes a new layer.
                layerSettings.setSelected(null);
                getMenuState().openMainTool(TextDesignToolPanel.TOOL_ID);
                break;
            case OPTION_EDIT:
                getMenuState().openSubTool(TextDesignToolPanel.TOOL_ID);
                break;
            case OPTION_INVERT:
                if (selected != null) {
                    // Flips the flag, then calls setSelection so the invert highlight matches
                    // before the change is saved.
                    selected.setInverted(!selected.isInverted());
                    setSelection();
                    saveLocalState();
                }
                break;
            case OPTION_TO_FRONT:
                if (selected != null) {
                    // Moves the selected layer to the top of the layer list, then records the
                    // step.
                    layerSettings.bringLayerToFront(selected);
                    saveLocalState();
                }
                break;
            case OPTION_UNDO:
                // Undo and redo go through the base class and save nothing themselves.
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
        }
    }

    /**
     * Each ToggleOption is checked: undo is enabled while at least one undo step exists, and redo
     * while at least one redo step exists. For example, after a single edit with nothing undone,
     * undo turns on and redo stays off. Every ToggleOption is invalidated, including ones that are
     * neither undo nor redo.
     */
    protected void onHistoryChanged(HistoryState historyState) {
        if (quickOptionList != null) {
            for (OptionItem option : quickOptionList) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    if (toggleOption.getId() == OPTION_UNDO) {
                        toggleOption.setEnabled(historyState.hasUndoState(1));
                    } else if (toggleOption.getId() == OPTION_REDO) {
                        toggleOption.setEnabled(historyState.hasRedoState(1));
                    }
                    quickListAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    protected void onLayerOrderChange() {
        if (quickOptionList != null) {
            for (OptionItem option : quickOptionList) {
                if (option instanceof ToggleOption && option.getId() == OPTION_TO_FRONT) {
                    // Bring-to-front is disabled while the selected layer is already on top.
                    ((ToggleOption) option).setEnabled(!layerSettings.isLayerAtTop(layerSettings.getSelected()));
                    quickListAdapter.invalidateItem(option);
                }
            }
        }
    }

    /**
     * A double tap on the selected text design opens its text for typing.
     */
    protected void onDoubleTapped() {
        if (getCurrentTextDesignSettings() != null) {
            getMenuState().openSubTool(TextDesignToolPanel.TOOL_ID);
        }
    }

    /**
     * The quick options show only while this panel is the current tool; INVISIBLE keeps their
     * space in the layout.
     */
    public void changeQuickOptionVisibility(UiStateMenu menuState) {
        if (quickOptionListView != null) {
            quickOptionListView.setVisibility(menuState.getCurrentTool() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Compares against the runtime class of this instance, so a history entry is saved only while
     * the current panel entry is for exactly that class.
     */
    void saveHistoryOnTouchEnd(UiStateMenu menuState) {
        if (menuState.getCurrentPanelData().panelClass == this.getClass()) {
            saveLocalState();
        }
    }

    protected UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    /**
     * Returns null both when nothing is selected and when the selected layer is of another type.
     */
    public TextDesignLayerSettings getCurrentTextDesignSettings() {
        LayerListSettings.LayerSettings selected = layerSettings.getSelected();
        return selected instanceof TextDesignLayerSettings ? (TextDesignLayerSettings) selected : null;
    }
}
