/*
 * Shows the filter assets as a horizontal list with an intensity slider and writes the choices
 * into FilterSettings. On attach, the current filter is selected and a click on it is dispatched,
 * so the slider's snap value, neutral start point and visibility come from the same onItemClick
 * path as a user tap. Choosing a filter whose default intensity differs from the current filter's
 * resets the intensity to that default. A filter with the same default keeps the stored intensity.
 * Each slider move writes the intensity straight into FilterSettings.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.filter.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.utils.SetVisibilityAfterAnimation;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * A {@link ToolPanel} implementation that manages UI-Flow and
 * View-builds for image filtering
 */
public class FilterToolPanel extends AbstractToolPanel
        implements DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
        SeekSlider.OnSeekBarChangeListener {
    public static final String TOOL_ID = "imgly_tool_filter";
    private static final int LAYOUT = R.layout.imgly_panel_tool_filter;
    /**
     * The amount of filter intensity steps
     */
    private static final int INTENSITY_VALUE_STEPS = 255;
    private HorizontalListView listView;
    private DataSourceListAdapter listAdapter;
    private SeekSlider seekBar;
    private FilterSettings filterSettings;
    private AssetConfig assetConfig;

    public FilterToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    }


    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Filter and intensity both live in FilterSettings, so that is the model snapshotted for
        // undo.
        return new Class[]{FilterSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        seekBar = (SeekSlider) panelView.findViewById(R.id.seekBar);
        listView = (HorizontalListView) panelView.findViewById(R.id.optionList);

        UiConfigFilter filterConfig = getStateHandler().getSettingsModel(UiConfigFilter.class);
        DataSourceIdItemList<AbstractIdItem> filterList = filterConfig.getFilterList();

        listAdapter = new DataSourceListAdapter();
        listAdapter.setData(filterList);

        listAdapter.setOnItemClickListener(this);

        // Looks up the list item for the filter currently stored in the settings, matched by id.
        AbstractIdItem current = filterList.findById(filterSettings.getFilter().getId(), true);
        listAdapter.setSelection(current, true);

        listView.setAdapter(listAdapter);
        // The dispatched item is the current filter, so onItemClick sees equal default intensities
        // and only sets the neutral start point. The stored intensity is not overwritten, and the
        // slider value is then set from it below.
        listAdapter.dispatchOnItemClick(current);
        listView.scrollItemToPositionWithOffset(current, 0);

        if (seekBar != null) {
            seekBar.setAbsoluteMinMaxValue(0, 1);
            seekBar.setSteps(INTENSITY_VALUE_STEPS);
            seekBar.setValue(filterSettings.getIntensity());
            seekBar.setOnSeekBarChangeListener(this);
            // Starts shifted down by its height, the hidden position that setSeekBarVisibility
            // animates from and back to.
            seekBar.setTranslationY(seekBar.getHeight());
        }
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", listView.getHeight(), 0));

        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, listView.getHeight()));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));

        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected void onDetached() {

    }

    /**
     * Animates alpha and translation from their current values, so a call during a running
     * animation continues smoothly. When the slider is shown, the stage is told the slider's
     * resting top edge, which is its screen y minus its current shift. For example, 1500 on screen
     * with a shift of 120 reports 1380. Hiding reports -1. The delay flag adds a 300 ms start
     * delay.
     */
    protected void setSeekBarVisibility(boolean showSeekBar, boolean delay) {
        if (seekBar != null) {
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), showSeekBar ? 1 : 0),
                    ObjectAnimator.ofFloat(seekBar, "translationY",
                            seekBar.getTranslationY(),
                            !showSeekBar ? seekBar.getHeight() : 0)
            );

            if (showSeekBar) {
                int[] location = new int[2];
                seekBar.getLocationOnScreen(location);
                updateStageOverlapping((int) (location[1] - seekBar.getTranslationY()));
            } else {
                updateStageOverlapping(-1);
            }

            animator.addListener(new SetVisibilityAfterAnimation(seekBar));

            if (delay) {
                animator.setStartDelay(300);
            }
            animator.start();
        }
    }

    @Override
    public void onItemClick(AbstractIdItem entity) {
        // List entries that are not FilterItem instances are ignored by this handler.
        if (entity instanceof FilterItem) {
            // The item's asset is resolved through the asset map, and a null result leaves
            // settings and slider unchanged.
            FilterAsset selectedFilter = entity.getData(assetConfig.getAssetMap(FilterAsset.class));

            if (selectedFilter != null) {
                FilterAsset currentFilter = filterSettings.getFilter();

                float selectedFilterDefaultIntensity = selectedFilter.getDefaultIntensityValue();

                if (seekBar != null) {
                    seekBar.setSnapValue(selectedFilterDefaultIntensity);

                    // This compares defaults and not the current intensity. Going from a filter
                    // with default 0.75 to one with default 1.0 sets the intensity to 1.0 and
                    // animates the slider there. Two filters that share a default keep the user's
                    // intensity, and only the neutral start point changes, without animation.
                    if (selectedFilterDefaultIntensity != currentFilter.getDefaultIntensityValue()) {
                        seekBar.setSnapValue(selectedFilterDefaultIntensity);
                        filterSettings.setIntensity(selectedFilterDefaultIntensity);
                        updateSeekBarValues(selectedFilterDefaultIntensity, selectedFilter.getNeutralStartPoint());
                    } else {
                        seekBar.setNeutralStartPoint(selectedFilter.getNeutralStartPoint());
                    }
                }
                // Set after the intensity handling, and done even when there is no slider.
                filterSettings.setFilter(selectedFilter);
                listView.scrollItemToVisibleArea(entity);
                // The slider is shown only for assets that have an intensity configuration and is
                // hidden for all others.
                setSeekBarVisibility(selectedFilter.hasIntensityConfig(), false);
            }
        }
    }

    /**
     * Animates the slider's neutral start point and value together from their present values.
     * ObjectAnimator drives them by property name, which means through the slider's
     * setNeutralStartPoint and setValue.
     */
    private void updateSeekBarValues(float newValue, float neutralStartPoint) {
        if (seekBar != null) {
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(seekBar, "neutralStartPoint",
                            seekBar.getNeutralStartPoint(), neutralStartPoint),
                    ObjectAnimator.ofFloat(seekBar, "value",
                            seekBar.getValue(), newValue));
            animator.start();
        }
    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider seekSlider, float value) {
        // Each slider change is written into FilterSettings immediately, not just when the thumb
        // is released.
        filterSettings.setIntensity(value);
    }

    /**
     * Nothing happens on release because every change has already been stored.
     */
    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value) {

    }
}
