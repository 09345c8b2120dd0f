/*
 * The brush panel puts the brush layer into edit mode and turns taps on its two option lists and
 * its slider into changes of BrushSettings and LayerListSettings. onAttached gives the brush a
 * default colour if it has none, adds the brush layer back if it is missing from the layer list,
 * and fills both lists from UiConfigBrush. Size and hardness share one slider, and seekBarMode
 * tells onOnSeekBarValueChange which of the two values to write. Finished strokes and bring to
 * front save undo steps at history level 1, while delete saves straight to level 0.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.brush.R;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BrushColorOption;
import ly.img.android.pesdk.ui.panels.item.BrushOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * The brush tool: paints on the {@link BrushSettings} layer while open, with the options of
 * {@link UiConfigBrush} (colour, size, hardness) and its quick options (delete, bring to front,
 * undo, redo).
 */
public class BrushToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener {

    public static final String TOOL_ID = "imgly_tool_brush";

    /**
     * These ids are matched against OptionItem.getId() in onItemClick and
     * onHistoryButtonStateChanged. OPTION_SIZE and OPTION_HARDNESS are also the values of
     * seekBarMode, where 0 means the slider is hidden, so no id here may be 0.
     */
    public static final int OPTION_SIZE = 1;
    public static final int OPTION_REDO = 2;
    public static final int OPTION_UNDO = 3;
    public static final int OPTION_COLOR = 4;
    public static final int OPTION_HARDNESS = 5;
    public static final int OPTION_BRING_TO_FRONT = 6;
    public static final int OPTION_DELETE = 7;

    private static final int LAYOUT = R.layout.imgly_panel_tool_brush;

    private HorizontalListView optionListView;
    private HorizontalListView quickOptionListView;
    private DataSourceListAdapter listAdapter;
    private DataSourceListAdapter quickListAdapter;
    private SeekSlider seekBar;

    /**
     * Set in onAttached, so it is null before the first attach; updateColorItem checks for that.
     */
    private ArrayList<BrushOption> optionList;
    /**
     * Also null before the first attach, which is why onHistoryButtonStateChanged skips its work
     * while it is null.
     */
    private ArrayList<OptionItem> quickOptionList;
    /** OPTION_SIZE or OPTION_HARDNESS while the slider shows that value, else 0. */
    private int seekBarMode = 0;

    private BrushSettings brushSettings;
    private LayerListSettings layerListSettings;
    private UiConfigBrush uiConfig;

    public BrushToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
    }

    @Override
    public Feature feature() {
        return Feature.BRUSH;
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // Both settings are restored by undo, redo and cancel, so cancelling also undoes a bring
        // to front or a delete. A non-empty array also makes this panel cancelable.
        return new Class[]{LayerListSettings.class, BrushSettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);

        // The default is only used when no colour is set, so a colour picked earlier is kept when
        // the tool is opened again.
        if (!brushSettings.hasBrushColor()) {
            brushSettings.setBrushColor(uiConfig.getDefaultBrushColor());
        }
        // A deleted painting left the layer list; painting again brings the layer back.
        if (layerListSettings.getZIndexOf(brushSettings) < 0) {
            layerListSettings.addLayer(brushSettings);
        }
        // Edit mode stays on until onBeforeDetach turns it off at the start of the exit animation.
        brushSettings.setInEditMode(true);

        optionListView = panelView.findViewById(R.id.optionList);
        quickOptionListView = panelView.findViewById(R.id.quickOptionList);
        seekBar = panelView.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(this);
        // The slider stays hidden until size or hardness is chosen.
        seekBar.setVisibility(View.INVISIBLE);

        optionList = uiConfig.getOptionList();
        listAdapter = new DataSourceListAdapter();
        listAdapter.setData(optionList);
        listAdapter.setOnItemClickListener(this);
        optionListView.setAdapter(listAdapter);

        quickOptionList = uiConfig.getQuickOptionList();
        quickListAdapter = new DataSourceListAdapter();
        quickListAdapter.setData(quickOptionList);
        quickListAdapter.setOnItemClickListener(this);
        quickOptionListView.setAdapter(quickListAdapter);

        // This runs after the default colour above, so the colour option shows the colour actually
        // in use.
        updateColorItem();
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        // Edit mode is turned off whether the changes are kept or reverted, before the exit
        // animation starts.
        brushSettings.setInEditMode(false);
        return super.onBeforeDetach(panelView, revertChanges);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        // The panel fades in and slides up from its own height over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        // The panel fades out and slides down by its own height. Its 300 ms duration is what
        // onBeforeDetach returns, so the view is removed only after it finishes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight()));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public void onItemClick(OptionItem entity) {
        switch (entity.getId()) {
            case OPTION_COLOR:
                // The slider is closed before the colour sub tool opens over this panel.
                setSeekBarMode(0);
                getStateHandler().getStateModel(UiStateMenu.class).openSubTool(ColorOptionBrushToolPanel.TOOL_ID);
                break;
            // Example: while hardness (5) is shown, tapping size (1) switches the slider to size;
            // tapping size again sets the mode to 0 and hides it.
            case OPTION_SIZE:
            case OPTION_HARDNESS:
                // Choosing the shown option again closes the slider.
                setSeekBarMode(seekBarMode == entity.getId() ? 0 : entity.getId());
                break;
            case OPTION_BRING_TO_FRONT:
                brushSettings.bringToFront();
                // Bring to front becomes a local step at level 1, so it can be undone inside the
                // tool and is reverted by cancel.
                saveLocalState();
                break;
            case OPTION_DELETE:
                layerListSettings.removeLayer(brushSettings);
                // Deletion is saved at level 0 instead of as a local step. The next onAttached
                // adds the layer back if painting resumes.
                saveEndState();
                break;
            case OPTION_UNDO:
                // undoLocalState first writes the current settings into level 1 and then steps
                // back.
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
        }
    }

    private void setSeekBarMode(int mode) {
        seekBarMode = mode;
        if (mode == OPTION_SIZE) {
            // The bounds are set before the value, so the value is placed in the range of the
            // chosen mode.
            seekBar.setMin(uiConfig.getMinimumSize());
            seekBar.setMax(uiConfig.getMaximumSize());
            seekBar.setValue(brushSettings.getBrushSize());
        } else if (mode == OPTION_HARDNESS) {
            seekBar.setMin(uiConfig.getMinimumHardness());
            seekBar.setMax(uiConfig.getMaximumHardness());
            seekBar.setValue(brushSettings.getBrushHardness());
        } else {
            // Any mode other than size or hardness clears the option list's selection.
            listAdapter.setSelection(null);
        }
        seekBar.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider seekSlider, float value) {
        // Every slider move writes straight into BrushSettings; in mode 0 moves are ignored.
        if (seekBarMode == OPTION_SIZE) {
            brushSettings.setBrushSize(value);
        } else if (seekBarMode == OPTION_HARDNESS) {
            brushSettings.setBrushHardness(value);
        }
    }

    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value) {
    }

    /**
     * Shows the brush colour in the colour option.
     */
    protected void updateColorItem() {
        if (optionList != null) {
            for (BrushOption option : optionList) {
                if (option instanceof BrushColorOption) {
                    ((BrushColorOption) option).setColor(brushSettings.getBrushColor());
                    listAdapter.invalidateItem(option);
                }
            }
        }
    }

    /**
     * Undo and redo are enabled while a step exists in that direction; bring to front while the
     * painting is not on top.
     */
    protected void onHistoryButtonStateChanged(HistoryState historyState) {
        if (quickOptionList != null) {
            for (OptionItem option : quickOptionList) {
                // Only toggle items change state; each is invalidated so the list redraws it.
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    if (option.getId() == OPTION_UNDO) {
                        toggleOption.setEnabled(historyState.hasUndoState(getHistoryLevel()));
                    } else if (option.getId() == OPTION_REDO) {
                        toggleOption.setEnabled(historyState.hasRedoState(getHistoryLevel()));
                    } else if (option.getId() == OPTION_BRING_TO_FRONT) {
                        // Bring to front is disabled once the brush layer is already on top.
                        toggleOption.setEnabled(!layerListSettings.isLayerAtTop(brushSettings));
                    }
                    quickListAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * A finished stroke becomes an undo step while this panel is the current one.
     */
    void saveHistoryOnTouchEnd(UiStateMenu menuState) {
        // The class of the current panel is compared, so while another panel is current the stroke
        // is not saved as a step here.
        if (menuState.getCurrentPanelData().panelClass == this.getClass()) {
            saveLocalState();
        }
    }
}
