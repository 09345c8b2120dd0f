/*
 * Lets the user pick an overlay from the configured overlay list and, while any overlay other than
 * the "none" entry is chosen, set its blend mode and intensity. onAttached wires both list
 * adapters and the slider to this panel as their listener, then mirrors OverlaySettings into the
 * views through updateOptions. onItemClick and the slider callbacks write the user's choices back
 * into OverlaySettings. Choosing an overlay resets blend mode and intensity to that asset's own
 * values, while choosing a blend mode changes only the mode. Each finished change is saved with
 * saveLocalState, and OverlaySettings is the only settings class this panel's history covers.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * The overlay tool: lists {@link UiConfigOverlay}'s overlays; once one is chosen, its blend modes
 * and an intensity slider.
 */
public class OverlayToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, SeekSlider.OnSeekBarChangeListener {

    public static final String TOOL_ID = "imgly_tool_overlay";

    private static final int LAYOUT = R.layout.imgly_panel_tool_overlay;

    private HorizontalListView listView;
    private HorizontalListView blendModeListView;
    private SeekSlider seekBar;
    private DataSourceListAdapter blendModeAdapter;

    private OverlaySettings overlaySettings;
    private AssetConfig assetConfig;
    private UiConfigOverlay uiConfig;

    /**
     * The models are fetched once, at construction, from the state handler; the view fields stay
     * null until onAttached runs.
     */
    public OverlayToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        overlaySettings = stateHandler.getSettingsModel(OverlaySettings.class);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigOverlay.class);
    }

    @Override
    public Feature feature() {
        return Feature.OVERLAY;
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // OverlaySettings is the only class named here, so the local saves made by this panel
        // cover overlay, blend mode and intensity.
        return new Class[]{OverlaySettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        listView = panelView.findViewById(R.id.optionList);
        blendModeListView = panelView.findViewById(R.id.blendModeList);
        seekBar = panelView.findViewById(R.id.seekBar);

        DataSourceListAdapter listAdapter = new DataSourceListAdapter();
        listAdapter.setData(uiConfig.getOverlayList());
        // The current overlay is preselected by looking up the settings' asset id in the same list
        // the adapter shows.
        listAdapter.setSelection(uiConfig.getOverlayList().findById(overlaySettings.getOverlayAsset().getId()));
        listAdapter.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);

        // blendModeAdapter is kept in a field because updateOptions re-selects in it after every
        // change, while the overlay adapter is only set up here.
        blendModeAdapter = new DataSourceListAdapter();
        blendModeAdapter.setData(uiConfig.getBlendModeList());
        blendModeAdapter.setOnItemClickListener(this);
        blendModeListView.setAdapter(blendModeAdapter);

        // The slider spans 0 to 1, and its float value is passed as it is to setIntensity in
        // onOnSeekBarValueChange.
        seekBar.setMin(0);
        seekBar.setMax(1);
        seekBar.setOnSeekBarChangeListener(this);
        // Syncs visibility, slider value and blend selection with the settings as they stand when
        // the panel opens.
        updateOptions();
    }

    @Override
    protected void onDetached() {
    }

    /**
     * Blend modes and intensity are shown while an overlay (not "none") is chosen.
     */
    private void updateOptions() {
        boolean hasOverlay = !OverlayAsset.NONE_BACKDROP_ID.equals(overlaySettings.getOverlayAsset().getId());
        // INVISIBLE rather than GONE keeps the rows' space in the layout, so the overlay list does
        // not move when the options appear or hide.
        int visibility = hasOverlay ? View.VISIBLE : View.INVISIBLE;
        blendModeListView.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        // The value is set even while the slider is hidden, so it is already right when an overlay
        // is chosen.
        seekBar.setValue(overlaySettings.getIntensity());
        // A linear scan over the blend list: if several items share the mode, the last match ends
        // up selected; if none matches, the previous selection is left as it is.
        for (BlendModeItem item : uiConfig.getBlendModeList()) {
            if (item.getMode() == overlaySettings.getBlendMode()) {
                blendModeAdapter.setSelection(item);
            }
        }
    }

    @Override
    public void onItemClick(AbstractIdItem entity) {
        if (entity instanceof OverlayItem) {
            // The item is resolved against the overlay asset map; a null result changes no
            // settings, but the save and refresh below still run.
            OverlayAsset asset = entity.getData(assetConfig.getAssetMap(OverlayAsset.class));
            if (asset != null) {
                overlaySettings.setOverlayAsset(asset);
                // Copying the asset's own blend mode and intensity means switching overlays drops
                // whatever the user had set for the previous one.
                overlaySettings.setBlendMode(asset.getBlendMode());
                overlaySettings.setIntensity(asset.getIntensity());
            }
        } else if (entity instanceof BlendModeItem) {
            // A blend mode click changes only the mode and keeps the overlay and intensity.
            overlaySettings.setBlendMode(((BlendModeItem) entity).getMode());
        }
        // The save comes first, then updateOptions re-reads the settings, so switching to or from
        // "none" shows or hides the options at once.
        saveLocalState();
        updateOptions();
    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider seekSlider, float value) {
        // Called while dragging: the intensity updates live, but no history entry is made until
        // the thumb is released.
        overlaySettings.setIntensity(value);
    }

    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value) {
        // One history entry per drag, made when the thumb is let go.
        saveLocalState();
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades the panel in while sliding it up from one panel height below, over 300 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The reverse of the show animation: fades out while sliding down by the panel's height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight()));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }
}
