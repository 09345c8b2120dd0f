/*
 * Drives the panel for editing the frame that is already placed. On attach it finds the seek
 * slider and two horizontal option lists and puts FrameSettings into edit mode. If no frame is
 * set, it goes straight to the replacement tool. Clicks from both lists arrive at onItemClick,
 * which either acts at once (bring to front, replace, undo, redo) or switches the slider between
 * width, opacity and hidden. The seekBarMode field, shared by setSeekBarMode, updateSeekBarView
 * and onOnSeekBarValueChange, decides what the slider shows and which setting a drag writes.
 * Releasing the thumb saves one local history step, and history or layer order changes refresh the
 * enabled state of the undo, redo and to-front toggles.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.frame.R;
import ly.img.android.pesdk.ui.model.constants.FrameOptionsSeekBarMode;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * The Option tool
 */
public class FrameOptionToolPanel extends AbstractToolPanel
    implements DataSourceListAdapter.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener {
  /**
   * Option id for moving the frame layer to the top; onLayerOrderChange disables the toggle with
   * this id while the selected layer is already topmost.
   */
  public static final int OPTION_TO_FRONT = 0;
  public static final String TOOL_ID = "imgly_tool_frame";

  /**
   * Number of steps of the frame size SeekSlider.
   */
  private static final int SCALE_VALUE_STEPS = 100;
  private static final int LAYOUT = R.layout.imgly_panel_tool_frame_options;
  private HorizontalListView optionsListView;
  private HorizontalListView quickOptionListView;
  /**
   * Which frame value the slider edits; NONE means the slider is hidden and slider changes are
   * ignored.
   */
  private FrameOptionsSeekBarMode seekBarMode = FrameOptionsSeekBarMode.NONE;
  private SeekSlider seekBar;
  /**
   * Running slider transition, kept so the next mode change can cancel it before starting its own.
   */
  private AnimatorSet currentSeekBarAnimation = null;
  private ArrayList<OptionItem> optionsList;
  private ArrayList<OptionItem> quickOptionList;
  private DataSourceListAdapter listAdapter;
  private DataSourceListAdapter quickListAdapter;
  private UiConfigFrame uiConfig;
  /**
   * Field initializers run after the super constructor returns, so getStateHandler() is already
   * usable here.
   */
  private FrameSettings frameSettings = getStateHandler().getSettingsModel(FrameSettings.class);
  private LayerListSettings layerSettings;

  /**
   * Default Constructor
   *
   * @param stateHandler the StateHandler of the editor
   */
  public FrameOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
    layerSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
  }

  @Override
  protected void onAttached(Context context, View displayRoot) {
    super.onAttached(context, displayRoot);

    seekBar = (SeekSlider) displayRoot.findViewById(R.id.seekBar);
    optionsListView = (HorizontalListView) displayRoot.findViewById(R.id.optionList);
    quickOptionListView = (HorizontalListView) displayRoot.findViewById(R.id.quickOptionList);

    // Paired with setInEditMode(false) in onBeforeDetach, so edit mode spans the time this panel
    // is attached.
    frameSettings.setInEditMode(true);

    // With only the none frame set there is nothing to edit, so the replacement list is opened
    // immediately.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      getStateHandler().getStateModel(UiStateMenu.class).openSubTool(FrameToolPanel.TOOL_ID);
    }

    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(this);
      // The min and max set here are replaced by the per-mode range that updateSeekBarView
      // animates to from the seekBarMode constants.
      seekBar.setAbsoluteMinMaxValue(-1f, 1f);
      seekBar.setSteps(SCALE_VALUE_STEPS);

      // The slider starts faded out and shifted down by its own height, and the quick option list
      // is lowered by the same amount into the space the hidden slider leaves.
      seekBar.setAlpha(0f); // Hide
      seekBar.setTranslationY(seekBar.getHeight()); // Down
      quickOptionListView.setTranslationY(seekBar.getHeight()); // Down
    }

    listAdapter = new DataSourceListAdapter();
    optionsList = createOptionList();
    listAdapter.setData(optionsList);
    // Both adapters report to this panel, so onItemClick receives ids from either list.
    listAdapter.setOnItemClickListener(this);
    optionsListView.setAdapter(listAdapter);

    quickListAdapter = new DataSourceListAdapter();
    quickOptionList = createQuickOptionList();
    quickListAdapter.setData(quickOptionList);
    quickListAdapter.setOnItemClickListener(this);
    quickOptionListView.setAdapter(quickListAdapter);

  }

  /**
   * For example, right after the first change at history level 1 the undo toggle (id 2) becomes
   * enabled and redo (id 1) stays disabled. Every ToggleOption is invalidated so the list redraws
   * its current state.
   */
  protected void onHistoryChanged(HistoryState h) {
    if (quickOptionList != null) {
      for (OptionItem optionItem : quickOptionList) {
        if (optionItem instanceof ToggleOption) {
          ToggleOption toggleModel = (ToggleOption) optionItem;
          // 1 = redo, 2 = undo
          if (toggleModel.getId() == 1 ||
              toggleModel.getId() == 2) {
            toggleModel.setEnabled(
                toggleModel.getId() == 1 && h.hasRedoState(1) ||
                    toggleModel.getId() == 2 && h.hasUndoState(1)
            );
          }

          quickListAdapter.invalidateItem(toggleModel);
        }
      }
    }
  }

  protected void onLayerOrderChange() {
    if (quickOptionList != null) {
      for (OptionItem optionItem : quickOptionList) {
        if (optionItem instanceof ToggleOption) {
          ToggleOption toggleModel = (ToggleOption) optionItem;
          if (toggleModel.getId() == OPTION_TO_FRONT) {
            // Enabled only while the selected layer is not at the top, so bringing it forward can
            // still change the order.
            toggleModel.setEnabled(!layerSettings.isLayerAtTop(layerSettings.getSelected()));
          }

          quickListAdapter.invalidateItem(toggleModel);
        }
      }
    }
  }

  /**
   * Quick Options
   *
   * @return the quick option list
   */
  protected ArrayList<OptionItem> createQuickOptionList() {
    // The items of this list are the ones whose enabled state onHistoryChanged and
    // onLayerOrderChange update.
    return uiConfig.getQuickOptionsList();
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  @Override
  protected Animator createShowAnimator(View root) {
    AnimatorSet animatorSet = new AnimatorSet();
    // The options list fades in and rises from its own height. The quick list moves from half its
    // height to the slider height, ending in the lowered position that matches the hidden slider.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.getHeight(), 0),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getHeight() / 2, seekBar
            .getHeight())
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(optionsListView, quickOptionListView));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View root) {
    AnimatorSet animatorSet = new AnimatorSet();
    // The whole panel fades out while sliding down by the height of the options list.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(root, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(root, "translationY", 0, optionsListView.getHeight())
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(root));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  protected void onDetached() {

  }

  @Override
  protected int onBeforeDetach(View root, boolean trigger) {
    // Ends frame edit mode before the base class runs its detach handling.
    frameSettings.setInEditMode(false);
    return super.onBeforeDetach(root, trigger);
  }

  /**
   * Option list definition
   *
   * @return the options list
   */
  protected ArrayList<OptionItem> createOptionList() {
    // Built from the configured options so the width entry can be dropped for frames that do not
    // allow it.
    DataSourceArrayList<OptionItem> list = new DataSourceArrayList<OptionItem>(uiConfig.getOptionList());

    if (frameSettings.getFrameConfig().hasFixedRelativeScale()) {
      // A frame with a fixed scale has no width option
      for (OptionItem i : list) {
        // Id 3 is the width option; only the first match is removed, and the loop stops at once
        // after the removal.
        if (i.getId() == 3) {
          list.remove(i);
          break;
        }
      }
    }

    return list;
  }

  @Override
  public void refresh() {
    super.refresh();

    // Rebuilt because the current frame may now have a fixed scale or lose one, which decides
    // whether width is listed; the adapter is null before attach.
    optionsList = createOptionList();

    if (listAdapter != null) {
      listAdapter.setData(optionsList);
    }
  }

  @Override
  public void onItemClick(OptionItem item) {
    switch (item.getId()) {
      case OPTION_TO_FRONT:
        frameSettings.bringToFront();
        break;
      case 3: // width
        setSeekBarMode(FrameOptionsSeekBarMode.WIDTH);
        // A positive fixed relative scale becomes a snap point for the thumb, for example 0.2 lets
        // it snap to 0.2; zero or a negative value turns snapping off.
        float snapValue = frameSettings.getFrameConfig().getFixedRelativeScale();
        seekBar.setSnapValue(snapValue > 0 ? snapValue : null);
        break;
      case 4: // opacity
        setSeekBarMode(FrameOptionsSeekBarMode.OPACITY);
        seekBar.setSnapValue(null);
        break;
      case 5: // replace
        replaceCurrentFrame();
        // setSeekBarMode(NONE) yields NONE from any current mode, so the slider is always hidden
        // after opening the replacement list.
        setSeekBarMode(FrameOptionsSeekBarMode.NONE);
        break;
      case 1: // redo
        redoLocalState();
        break;
      case 2: // undo
        undoLocalState();
        break;
      default:
    }
  }

  /**
   * Open the frame replacement panel.
   */
  public void replaceCurrentFrame() {
    getStateHandler().getStateModel(UiStateMenu.class).openSubTool(FrameToolPanel.TOOL_ID);
  }

  /**
   * Change the Display Mode of the SeekSlider.
   *
   * @param newSeekBarMode the future display mode of the SeekSlider
   */
  private void setSeekBarMode(FrameOptionsSeekBarMode newSeekBarMode) {
    // Selecting the active mode again hides the slider: WIDTH then WIDTH gives NONE, while WIDTH
    // then OPACITY switches directly.
    if (seekBarMode == newSeekBarMode) {
      seekBarMode = FrameOptionsSeekBarMode.NONE;
    } else {
      seekBarMode = newSeekBarMode;
    }

    updateSeekBarView();
  }

  /**
   * UI update method for showing the given SeekSlider configuration.
   */
  protected void updateSeekBarView() {
    if (seekBar != null) {
      float value;
      // The target value is read from the frame settings for the new mode; NONE animates the value
      // to 0.
      switch (seekBarMode) {
        case WIDTH:
          value = getWidth();
          break;
        case OPACITY:
          value = getOpacity();
          break;
        case NONE:
          value = 0;
          break;
        default:
          throw new RuntimeException("Unhandled SeekBar mode");
      }

      final boolean seekBarNewVisibleState = seekBarMode != FrameOptionsSeekBarMode.NONE;

      // Cancelling first stops two animator sets from driving the same properties; the listener's
      // isCanceled flag keeps the cancelled run from changing visibility at its end.
      if (currentSeekBarAnimation != null) {
        currentSeekBarAnimation.cancel();
        currentSeekBarAnimation = null;
      }

      AnimatorSet transAnimSet = new AnimatorSet();
      // Range, value, alpha and position all start from their current values, so a mode change in
      // the middle of a transition continues from where it stopped.
      transAnimSet.playTogether(
          ObjectAnimator.ofFloat(seekBar, "min", seekBar.getMin(), seekBarMode.min),
          ObjectAnimator.ofFloat(seekBar, "max", seekBar.getMax(), seekBarMode.max),
          ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), value),
          ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), seekBarNewVisibleState ? 1f : 0f),
          ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), seekBarNewVisibleState ? 0 : seekBar
              .getHeight()),
          ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getTranslationY(),
              seekBarNewVisibleState ? 0 : seekBar.getHeight())
      );

      transAnimSet.addListener(new Animator.AnimatorListener() {
        boolean isCanceled = false;

        @Override
        public void onAnimationStart(Animator animation) {
          // Made visible at the start so a fade-in can be seen from its first frame.
          seekBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (!isCanceled) {
            // Only a run that was not cancelled, ending fully transparent, sets the slider to
            // INVISIBLE.
            seekBar.setVisibility(seekBar.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          isCanceled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });

      transAnimSet.setDuration(300);
      currentSeekBarAnimation = transAnimSet;
      transAnimSet.start();

      // Subtracting the current translation from the on-screen y gives the resting top of the
      // visible slider, whatever point the animation started from. -1 is passed when the slider is
      // hidden.
      if (seekBarNewVisibleState) {
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);

        updateStageOverlapping((int) (location[1] - seekBar.getTranslationY()));
      } else {
        updateStageOverlapping(-1);
      }
    }
  }

  /**
   * Value update method of the frame width and frame opacity.
   *
   * @param seekBar The SeekSlider
   * @param value   The SeekSliders new value
   */
  @Override
  public void onOnSeekBarValueChange(SeekSlider seekBar, float value) {
    // In NONE mode slider changes write nothing.
    switch (seekBarMode) {
      case WIDTH:
        setWidth(value);
        break;
      case OPACITY:
        setOpacity(value);
    }
  }

  /**
   * Set, update and display the frame width.
   */
  public void setWidth(float value) {
    if (frameSettings != null) {
      frameSettings.setFrameScale(value);
    }
  }

  /**
   * Set, update and display the frame opacity.
   */
  public void setOpacity(float value) {
    if (frameSettings != null) {
      frameSettings.setFrameOpacity(value);
    }
  }

  /**
   * Get frame width
   */
  public float getWidth() {
    if (frameSettings != null) {
      return frameSettings.getFrameScale();
    } else {
      // Returned when there are no frame settings to read from.
      return Float.POSITIVE_INFINITY;
    }
  }

  /**
   * Get frame opacity
   */
  public float getOpacity() {
    if (frameSettings != null) {
      // Same null rule as getWidth, so updateSeekBarView always receives a number.
      return frameSettings.getFrameOpacity();
    } else {
      return Float.POSITIVE_INFINITY;
    }
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Both frame and layer list settings are recorded, so undo and redo also cover bringing the
    // frame to the front.
    return new Class[]{
        FrameSettings.class,
        LayerListSettings.class
    };
  }

  @Override
  protected int getHistoryLevel() {
    // Level 1 is the level that onHistoryChanged queries through hasUndoState(1) and
    // hasRedoState(1).
    return 1;
  }

  @Override
  public void onOnSeekBarThumbLeaved(SeekSlider seekBar, float value) {
    // Saves one history step for each thumb release, not for each value change during the drag.
    saveLocalState();
  }

  /**
   * Show the quick options button bar only while this panel is the current tool.
   */
  public void changeQuickOptionVisibility(UiStateMenu stateModel) {
    if (quickOptionListView != null) {
      // INVISIBLE rather than GONE keeps the list's layout space while another tool is current.
      quickOptionListView.setVisibility(stateModel.getCurrentTool() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

}
