/*
 * Lists the frames that can replace the current one, keeping only frames that suit the current
 * crop aspect. On attach it binds the configured frame list through a filtered list and preselects
 * the entry matching the current frame id. It also records whether a real frame was already set.
 * onAspectChange reapplies the filter when the crop aspect changes. A click stores the chosen
 * frame, and the frame's fixed scale is applied only when the panel was opened from the none
 * frame. Leaving with the none frame still chosen ends frame edit mode.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.frame.R;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * Frame Replacement Panel
 */
public class FrameToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<FrameItem> {
  public static final String TOOL_ID = "imgly_tool_frame_replacement";

  private static final int LAYOUT = R.layout.imgly_panel_tool_frame;
  private FilteredDataSourceIdItemList<FrameItem> itemList;
  private FrameSettings frameSettings;
  /**
   * True when the panel opened with a real frame set; replacing it then keeps the scale the user
   * already chose.
   */
  private boolean keepFrameScale = false;
  private ConfigMap<FrameAsset> frameAssets;
  private CropAspectAsset currentAspect;
  private HorizontalListView listView;
  private AssetConfig assetConfig;
  private UiConfigFrame uiConfig;

  /**
   * Default Constructor
   *
   * @param stateHandler the StateHandler of the editor
   */
  public FrameToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    itemList = new FilteredDataSourceIdItemList<FrameItem>();
    frameSettings = stateHandler.getSettingsModel(FrameSettings.class);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    frameAssets = assetConfig.getAssetMap(FrameAsset.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  /**
   * The field is updated before the filter is set so the predicate compares against the new
   * aspect. A frame passes if it is the none frame, fits any aspect, matches this aspect exactly,
   * or is a free-crop frame.
   */
  protected void onAspectChange(TransformSettings model) {
    currentAspect = model.getAspectConfig();
    itemList.setFilter(i -> {
      FrameAsset frameAsset = i.getData(frameAssets);
      return frameAsset.isNonFrame() ||
          frameAsset.isAspectFittingFrame() ||
          frameAsset.hasEqualAspect(currentAspect) ||
          frameAsset.isFreeCrop();
    });
  }

  @Override
  protected void onAttached(Context context, View panelView) {
    super.onAttached(context, panelView);
    listView = (HorizontalListView) panelView.findViewById(R.id.optionList);
    currentAspect = getStateHandler().getStateModel(TransformSettings.class).getAspectConfig();

    // The source is set before the filter so the filter works on the configured frame list.
    itemList.setSource(uiConfig.getFrameList());
    itemList.setFilter(i -> {
      FrameAsset frameAsset = i.getData(frameAssets);
      return frameAsset.isNonFrame() ||
          frameAsset.isAspectFittingFrame() ||
          frameAsset.hasEqualAspect(currentAspect) ||
          frameAsset.isFreeCrop();
    });

    DataSourceListAdapter listAdapter = new DataSourceListAdapter();
    listAdapter.setData(itemList);
    // Marks the entry whose id matches the current frame as selected.
    listAdapter.setSelection(itemList.findById(frameSettings.getFrameConfig().getId()));
    listAdapter.setOnItemClickListener(this);
    if (listView != null) {
      listView.setAdapter(listAdapter);
    }
    // Read once per attach, so clicks in this session see the state from when the panel opened.
    keepFrameScale = !"imgly_frame_none".equals(frameSettings.getFrameConfig().getId());

  }

  @Override
  protected void onDetached() {

  }

  @Override
  public void onDetach() {
    // The option panel switched edit mode on; with no real frame chosen there is nothing left to
    // edit, so it is switched off here.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      frameSettings.setInEditMode(false);
    }
  }

  @Override
  protected int onBeforeDetach(View root, boolean trigger) {
    return super.onBeforeDetach(root, trigger);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only frame settings are recorded for this panel's history.
    return new Class[]{FrameSettings.class};
  }

  @Override
  protected Animator createShowAnimator(View root) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(root, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(root, "translationY", listView != null ? listView.getHeight() : 0, 0)
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(root));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View root) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(root, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(root, "translationY", 0, listView != null ? listView.getHeight() : 0)
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(root));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  @Override
  public void onItemClick(FrameItem item) {
    // Resolves the clicked item to its frame asset through the asset map.
    FrameAsset frameConfig = item.getData(assetConfig.getAssetMap(FrameAsset.class));
    frameSettings.setFrameConfig(frameConfig);

    // For example, opening from the none frame and picking a frame with fixed relative scale 0.2
    // sets the scale to 0.2, while replacing an existing frame leaves the scale unchanged.
    if (!keepFrameScale) {
      frameSettings.setFrameScale(frameConfig.getFixedRelativeScale());
    }
  }
}
