/*
 * Font picker for the selected text layer. It shows a horizontal list and a large vertical preview
 * list inside an expandable view, both backed by UiConfigText, and keeps the two lists on the same
 * selection. Clicking an item in either list closes the expandable view, syncs both selections and
 * stores the font id in UiStateText. If a TextLayerSettings is selected, the click also sets that
 * layer's font and refreshes it. Undo history covers LayerListSettings at history level 2.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.text.R;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * Serves as the single click listener for both font lists.
 */
public class TextFontOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<FontItem> {
    public static final String TOOL_ID = "imgly_tool_text_font";
    private static final int LAYOUT = R.layout.imgly_panel_tool_font;

    private HorizontalListView listView;
    private VerticalListView bigListView;
    private DraggableExpandView expandView;

    private UiConfigText uiConfigText;
    private AssetConfig assetConfig;
    private UiStateText uiStateText;
    private LayerListSettings layerListSettings;

    private DataSourceListAdapter listAdapter;
    private DataSourceListAdapter bigListAdapter;
    

    public TextFontOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);

        uiStateText = stateHandler.getStateModel(UiStateText.class);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        uiConfigText = stateHandler.getSettingsModel(UiConfigText.class);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
    }

    /**
     * Changes this panel makes to LayerListSettings are tracked for undo.
     */
    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    /**
     * Sets the history level that the base class uses for this panel's undo tracking.
     */
    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        listView = view.findViewById(R.id.optionList);
        expandView = view.findViewById(R.id.expandView);
        bigListView = view.findViewById(R.id.bigFontList);
        // The expandable view starts collapsed each time the panel attaches.
        expandView.close(true);

        TextLayerSettings textLayerSettings = getTextLayerSettings();

        bigListAdapter = new DataSourceListAdapter();
        listAdapter = new DataSourceListAdapter();

        listAdapter.setData(uiConfigText.getFontList());
        bigListAdapter.setData(uiConfigText.getFontPreviewList());

        // Preselects by the layer's current font id in each list; with no text layer selected,
        // neither list shows a selection.
        if (textLayerSettings != null) {
            listAdapter.setSelection(uiConfigText.getFontList().findById(
                    textLayerSettings.getStickerConfig().getFont().getId()));
            bigListAdapter.setSelection(uiConfigText.getFontPreviewList().findById(
                    textLayerSettings.getStickerConfig().getFont().getId()));
            // Sets the static FontAsset.currentPreviewText to the layer's text; this is global
            // state, and detaching the panel does not reset it.
            FontAsset.currentPreviewText = textLayerSettings.getStickerConfig().getText();
        }


        // The same handler serves both lists, so a pick in either list updates both.
        listAdapter.setOnItemClickListener(this);
        bigListAdapter.setOnItemClickListener(this);

        // The small list lays out horizontally, and the preview list lays out vertically.
        listAdapter.setUseVerticalLayout(false);
        bigListAdapter.setUseVerticalLayout(true);

        listView.setAdapter(listAdapter);
        bigListView.setAdapter(bigListAdapter);
    }

    /**
     * Returns null when nothing is selected or the selected layer is not a text layer.
     */
    private TextLayerSettings getTextLayerSettings() {
        LayerListSettings.LayerSettings layerSettings = layerListSettings.getSelected();
        if (layerSettings instanceof TextLayerSettings)
            return ((TextLayerSettings) layerSettings);
        return null;
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades in all three views, slides the small list up by its height and the expandable view
        // up by half its height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(listView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(bigListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(listView, "translationY", listView.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0)
        );

        animatorSet.addListener(new SetHardwareAnimatedViews(listView, bigListView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // Slides the whole panel down by the small list's height rather than by the panel's own
        // height.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, listView.getHeight())
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected int onBeforeDetach(View view, boolean revertChanges) {
        // Keeps the base class's detach duration and collapses the preview list with it.
        int duration = super.onBeforeDetach(view, revertChanges);

        expandView.close();

        return duration;
    }

    @Override
    protected void onDetached() {
    }

    @Override
    public void onItemClick(FontItem entity) {
        expandView.close();

        listAdapter.setSelection(entity);
        bigListAdapter.setSelection(entity);
        // Scrolls the small list to the chosen font even when the click came from the preview
        // list.
        listView.scrollItemToVisibleArea(entity);

        // The font id is stored in UI state even when no text layer is selected.
        uiStateText.setFontId(entity.getId());

        TextLayerSettings textLayerSettings = getTextLayerSettings();
        if (textLayerSettings != null) {
            // Resolves the font asset through the asset map and calls refreshConfig so the layer
            // picks up the new font.
            textLayerSettings.getStickerConfig().setFont(
                    entity.getData(assetConfig.getAssetMap(FontAsset.class)));
            textLayerSettings.refreshConfig();
        }
    }
}
