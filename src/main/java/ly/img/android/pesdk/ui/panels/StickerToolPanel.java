/*
 * Shows the configured sticker categories; clicking a category fills a second list with that
 * category's stickers and reveals it. Clicking a sticker resolves its ImageStickerAsset through
 * AssetConfig. If the selected layer is already an image sticker, its config is swapped, a local
 * history entry is saved and the menu steps back. Otherwise a new ImageStickerLayerSettings layer
 * is added and selected, and saveEndState is called. Both lists send their clicks to the same
 * onItemClick, which tells them apart by item type.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.sticker.R;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * The sticker selection: {@link UiConfigSticker}'s categories, and the stickers of the chosen one.
 * A chosen sticker is added as a new layer (which opens its options), or replaces the selected
 * sticker when the options panel opened this one to replace it.
 */
public class StickerToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<AbstractIdItem> {

    public static final String TOOL_ID = "imgly_tool_sticker_selection";

    private static final int LAYOUT = R.layout.imgly_panel_tool_sticker;

    private HorizontalListView categoryListView;
    private HorizontalListView stickerListView;
    /**
     * Only the sticker adapter is kept in a field, because its data is replaced on every category
     * click; the category adapter is set up once in onAttached.
     */
    private DataSourceListAdapter stickerAdapter;

    private LayerListSettings layerListSettings;
    private AssetConfig assetConfig;
    private UiConfigSticker uiConfig;

    public StickerToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
    }

    @Override
    public Feature feature() {
        return Feature.STICKER;
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // LayerListSettings is the settings class this panel's history covers, since both click
        // paths change the layer list.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        categoryListView = panelView.findViewById(R.id.optionList);
        stickerListView = panelView.findViewById(R.id.stickerList);

        DataSourceListAdapter categoryAdapter = new DataSourceListAdapter();
        categoryAdapter.setData(uiConfig.getStickerLists());
        categoryAdapter.setOnItemClickListener(this);
        categoryListView.setAdapter(categoryAdapter);

        // The sticker adapter starts with no data; it is first filled when a category is clicked.
        stickerAdapter = new DataSourceListAdapter();
        stickerAdapter.setOnItemClickListener(this);
        stickerListView.setAdapter(stickerAdapter);
        // GONE hides the sticker row and frees its space until a category has been chosen.
        stickerListView.setVisibility(View.GONE);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    public void onItemClick(AbstractIdItem entity) {
        if (entity instanceof StickerCategoryItem) {
            // Replaces the whole sticker list. Once shown, the row stays visible, and later
            // category clicks only swap its contents.
            stickerAdapter.setData(((StickerCategoryItem) entity).getStickerList());
            stickerListView.setVisibility(View.VISIBLE);
        } else if (entity instanceof ImageStickerItem) {
            // A null asset, meaning the item did not resolve in the asset map, makes the click do
            // nothing.
            ImageStickerAsset asset = entity.getData(assetConfig.getAssetMap(ImageStickerAsset.class));
            if (asset != null) {
                // The type of the selected layer decides whether to replace a sticker or add a new
                // one.
                LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
                if (selected instanceof ImageStickerLayerSettings) {
                    ((ImageStickerLayerSettings) selected).setStickerConfig(asset);
                    // After a replace, the panel saves a local step and then steps the menu back
                    // by itself.
                    saveLocalState();
                    getStateHandler().getStateModel(UiStateMenu.class).goBackwards(false);
                } else {
                    // addAndSelectLayer also makes the new layer the selection.
                    layerListSettings.addAndSelectLayer(new ImageStickerLayerSettings(asset));
                    // The add path ends with saveEndState, unlike the replace path above, which
                    // saves a local step.
                    saveEndState();
                }
            }
        }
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
        // Mirrors the show animation, sliding the panel down by its own height as it fades out.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight()));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }
}
