/*
 * Options panel for the selected text layer. Two lists, the main options and the quick options,
 * both send clicks to onItemClick, which dispatches by id: font, colour, background colour and
 * edit open sub tools, add opens the text tool with no selection, align cycles the alignment in
 * place, and there are bring-to-front, undo and redo. updateUi copies the layer's colours and
 * alignment into the matching option items so they show the current state; it runs on attach and
 * on refresh. onHistoryChanged and onLayerOrderChange enable or disable the toggle options in the
 * quick list.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption;
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.text.R;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * Edit panel of the selected text layer: its font, colours and alignment, and the quick options
 * to add or edit a text, bring it to front, undo and redo.
 */
public class TextOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem> {
    public static final String TOOL_ID = "imgly_tool_text_options";

    /**
     * Both lists share this id space, and onItemClick reacts to the id alone, so an option acts
     * the same whichever list holds it. Ids with no case here (1, 6, 7, 10) do nothing.
     */
    public static final int OPTION_ADD = 0;
    public static final int OPTION_FONT = 2;
    public static final int OPTION_COLOR = 3;
    public static final int OPTION_BACKGROUND_COLOR = 4;
    public static final int OPTION_ALIGN = 5;
    public static final int OPTION_TO_FRONT = 8;
    public static final int OPTION_EDIT = 9;
    public static final int OPTION_UNDO = 11;
    public static final int OPTION_REDO = 12;

    private static final int LAYOUT = R.layout.imgly_panel_tool_text_options;

    private HorizontalListView optionsListView;
    private HorizontalListView quickOptionListView;
    private DataSourceListAdapter listAdapter;
    private DataSourceListAdapter quickListAdapter;
    /**
     * Kept for updateUi, which walks it; it is null until onAttached, and updateUi returns early
     * in that case.
     */
    private ArrayList<OptionItem> optionList;
    private ArrayList<OptionItem> quickOptionList;

    private final LayerListSettings layerSettings;
    private final UiConfigText uiConfig;

    public TextOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfig = stateHandler.getSettingsModel(UiConfigText.class);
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
        optionsListView = view.findViewById(R.id.optionList);
        quickOptionListView = view.findViewById(R.id.quickOptionList);

        optionList = uiConfig.getOptionList();
        listAdapter = new DataSourceListAdapter();
        listAdapter.setData(optionList);
        // Both adapters use this panel as their listener, so both lists end up in the same switch.
        listAdapter.setOnItemClickListener(this);
        optionsListView.setAdapter(listAdapter);

        quickOptionList = uiConfig.getQuickOptionsList();
        quickListAdapter = new DataSourceListAdapter();
        quickListAdapter.setData(quickOptionList);
        quickListAdapter.setOnItemClickListener(this);
        quickOptionListView.setAdapter(quickListAdapter);

        // Runs after listAdapter is assigned, because updateUi invalidates items through it.
        updateUi();
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        // The selected text leaves edit mode whenever the panel detaches, whether or not changes
        // are reverted.
        TextLayerSettings selected = getCurrentTextSettings();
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
        // Animates the two lists: both fade in, and only the options list slides up by its own
        // height, over 300 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.getHeight(), 0)
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(optionsListView, quickOptionListView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The exit fades the whole panel view and slides it down by the options list's height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, optionsListView.getHeight())
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public void refresh() {
        updateUi();
    }

    /**
     * Shows the selected text's colours and alignment on their options.
     */
    public void updateUi() {
        TextLayerSettings settings = getCurrentTextSettings();
        // Before onAttached optionList is null, so a refresh then does nothing; the same happens
        // when no text layer is selected.
        if (settings == null || optionList == null) {
            return;
        }
        TextStickerConfig config = settings.getStickerConfig();
        for (OptionItem option : optionList) {
            // Both colour options share one type, so the id picks the source:
            // OPTION_BACKGROUND_COLOR gets the background colour, and any other colour option gets
            // the text colour.
            if (option instanceof TextStickerColorOption) {
                ((TextStickerColorOption) option).setColor(option.getId() == OPTION_BACKGROUND_COLOR
                        ? config.getBackgroundColor() : config.getColor());
            } else if (option instanceof TextStickerAlignOption) {
                ((TextStickerAlignOption) option).setAlign(config.getAlign());
            } else {
                // Options that show no layer state are skipped, so they are neither flagged nor
                // invalidated.
                continue;
            }
            // Each updated option is flagged dirty and then invalidated, so the adapter redraws it
            // with the new value.
            option.setDirtyFlag(true);
            listAdapter.invalidateItem(option);
        }
    }

    @Override
    public void onItemClick(OptionItem entity) {
        switch (entity.getId()) {
            case OPTION_ADD:
                // Without a selection the text panel makes a new layer.
                layerSettings.setSelected(null);
                // Clearing the selection first sends the text tool in with no layer selected.
                getMenuState().openMainTool(TextToolPanel.TOOL_ID);
                break;
            case OPTION_EDIT:
                getMenuState().openSubTool(TextToolPanel.TOOL_ID);
                break;
            case OPTION_FONT:
                getMenuState().openSubTool(TextFontOptionToolPanel.TOOL_ID);
                break;
            case OPTION_COLOR:
                getMenuState().openSubTool(ColorOptionTextForegroundToolPanel.TOOL_ID);
                break;
            case OPTION_BACKGROUND_COLOR:
                getMenuState().openSubTool(ColorOptionTextBackgroundToolPanel.TOOL_ID);
                break;
            case OPTION_ALIGN:
                switchAlignment();
                break;
            case OPTION_TO_FRONT:
                // Only a selected text layer can be brought to front; with none selected, the
                // click does nothing.
                TextLayerSettings selected = getCurrentTextSettings();
                if (selected != null) {
                    layerSettings.bringLayerToFront(selected);
                    saveLocalState();
                }
                break;
            case OPTION_UNDO:
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
        }
    }

    /**
     * Left, centre, right, then left again.
     */
    private void switchAlignment() {
        TextLayerSettings settings = getCurrentTextSettings();
        if (settings != null) {
            TextStickerConfig config = settings.getStickerConfig();
            Paint.Align align;
            // Cycles LEFT to CENTER to RIGHT. RIGHT, and any other value, maps to LEFT, so the
            // cycle always starts again from the left.
            switch (config.getAlign()) {
                case LEFT:
                    align = Paint.Align.CENTER;
                    break;
                case CENTER:
                    align = Paint.Align.RIGHT;
                    break;
                default:
                    align = Paint.Align.LEFT;
            }
            config.setAlign(align);
            // The new alignment is written to the layer's config and to UiStateText as well.
            getStateHandler().getStateModel(UiStateText.class).setTextAlignment(align);
            // The config object is changed in place, so refreshConfig is called on the layer
            // before the step is saved.
            settings.refreshConfig();
            saveLocalState();
        }
    }

    /**
     * Undo is enabled while at least one undo step exists, and redo while at least one redo step
     * exists; every ToggleOption in the quick list is invalidated, even one that is neither of
     * these.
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
     * A double tap on the selected text opens it for typing.
     */
    protected void onDoubleTapped() {
        if (getCurrentTextSettings() != null) {
            getMenuState().openSubTool(TextToolPanel.TOOL_ID);
        }
    }

    /**
     * The quick options show only while this panel is the current tool; otherwise they are
     * INVISIBLE, which keeps their space.
     */
    public void changeQuickOptionVisibility(UiStateMenu menuState) {
        if (quickOptionListView != null) {
            quickOptionListView.setVisibility(menuState.getCurrentTool() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Saves only when the current panel entry's class equals this instance's runtime class.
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
     * Returns null when nothing is selected or when the selected layer is not a text layer;
     * callers check for null before editing.
     */
    public TextLayerSettings getCurrentTextSettings() {
        LayerListSettings.LayerSettings selected = layerSettings.getSelected();
        return selected instanceof TextLayerSettings ? (TextLayerSettings) selected : null;
    }
}
