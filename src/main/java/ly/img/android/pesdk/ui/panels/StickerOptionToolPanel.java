/*
 * Lets the user edit the selected image sticker layer. It builds a filtered main option list and a
 * quick-option list from UiConfigSticker, sends item clicks to layer operations, and drives a seek
 * slider for contrast, brightness, saturation and opacity. onAttached wires the views and
 * adapters, then calls refresh, which filters the options by the sticker's option mode and hides
 * the slider. Every layer edit goes through getCurrentImageStickerSettings, which returns null
 * unless the selected layer is an ImageStickerLayerSettings. Click actions save history at once;
 * slider drags save only when the thumb is released.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.constants.StickerOptionsSeekBarMode;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.StickerColorOption;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.sticker.R;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * Edit panel for different sticker options.
 */
public class StickerOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener
{
  /**
   * An PESDK internal identifier for the "imgly_tool_sticker_options" sub-tool
   */
  public static final String TOOL_ID = "imgly_tool_sticker_options";

  /**
   * Ids compared with OptionItem.getId in onItemClick, the history and layer-order handlers and
   * the option filter; the deprecated aliases share values 1 and 2, so they select the same
   * options.
   */
  public static final int OPTION_ADD = 0;
  public static final int OPTION_COLOR_SOLID = 1;
  @Deprecated
  public static final int OPTION_COLOR_TINT = OPTION_COLOR_SOLID;
  public static final int OPTION_COLOR_COLORIZED = 2;
  @Deprecated
  public static final int OPTION_COLOR_INK = OPTION_COLOR_COLORIZED;
  public static final int OPTION_FLIP_H = 3;
  public static final int OPTION_FLIP_V = 4;
  public static final int OPTION_STRAIGHTEN = 5;
  public static final int OPTION_TO_FRONT = 6;
  public static final int OPTION_DELETE = 7;
  public static final int OPTION_REDO = 8;
  public static final int OPTION_UNDO = 9;
  public static final int OPTION_CONTRAST = 10;
  public static final int OPTION_SATURATION = 11;
  public static final int OPTION_BRIGHTNESS = 12;
  public static final int OPTION_OPACITY = 13;
  public static final int OPTION_REPLACE = 14;

  private static final int LAYOUT = R.layout.imgly_panel_tool_sticker_options;

  //UI
  private HorizontalListView optionsListView;
  private DataSourceListAdapter listAdapter;
  private HorizontalListView quickOptionListView;
  private DataSourceListAdapter quickListAdapter;
  private SeekSlider seekBar;

  // Local Data

  private FilteredDataSourceList<OptionItem> optionList = new FilteredDataSourceList<>();
  /**
   * Null until onAttached runs, which is why onHistoryChanged and onLayerOrderChange check it
   * before walking the items.
   */
  private ArrayList<OptionItem> quickOptionList;
  /**
   * Property the slider currently edits; NONE means the slider is hidden, and setSeekBarMode
   * toggles back to NONE when the same mode is chosen twice.
   */
  private StickerOptionsSeekBarMode seekBarMode = StickerOptionsSeekBarMode.NONE;
  /**
   * Kept so the next updateSeekBarView can cancel a running transition before it starts its own.
   */
  private AnimatorSet currentSeekBarAnimation = null;

  //Model
  private LayerListSettings layerSettings;
  private UiConfigSticker uiConfig;

  public StickerOptionToolPanel(StateHandler stateHandler)
  {
    super(stateHandler);
    this.layerSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
    this.uiConfig = getStateHandler().getStateModel(UiConfigSticker.class);
  }

  @Override
  protected int getLayoutResource()
  {
    return LAYOUT;
  }

  @Override
  protected void onAttached(Context context, View view)
  {
    super.onAttached(context, view);

    // The layout may lack a seek bar, so every slider use below is guarded by a null check.
    seekBar = view.findViewById(R.id.seekBar);
    optionsListView = view.findViewById(R.id.optionList);
    optionsListView.setAnimated(false);
    quickOptionListView = view.findViewById(R.id.quickOptionList);

    if (seekBar != null)
    {
      seekBar.setOnSeekBarChangeListener(this);
      // The absolute range covers every mode; updateSeekBarView later animates min and max to the
      // bounds of the chosen mode.
      seekBar.setAbsoluteMinMaxValue(-1, 1);
      seekBar.setAlpha(0);
      seekBar.setValue(0);
      // The slider starts transparent and pushed down by its own height, and the quick list is
      // offset by the same amount, matching the hidden state updateSeekBarView animates to.
      seekBar.setTranslationY(seekBar.getHeight());

      quickOptionListView.setTranslationY(seekBar.getHeight());
    }

    listAdapter = new DataSourceListAdapter();
    // Replaces the field's list; refresh and updateOptionListFilter later change the filter on
    // this same instance, which the adapter holds.
    optionList = createOptionList();
    listAdapter.setOnItemClickListener(this);
    listAdapter.setData(optionList);
    optionsListView.setAdapter(listAdapter);

    quickListAdapter = new DataSourceListAdapter();
    quickOptionList = createQuickOptionList();
    quickListAdapter.setData(quickOptionList);

    quickListAdapter.setOnItemClickListener(this);
    quickOptionListView.setAdapter(quickListAdapter);


    // Applies the option filter for the current sticker and resets the slider to hidden.
    refresh();
  }


  @Override
  protected int onBeforeDetach(View panelView, boolean revertChanges)
  {
    LayerListSettings.LayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      // The selected layer leaves edit mode whether or not changes are reverted.
      selected.setInEditMode(false);
    }

    return super.onBeforeDetach(panelView, revertChanges);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings()
  {
    return new Class[]{ LayerListSettings.class };
  }

  @SuppressWarnings("all")
  protected ArrayList<OptionItem> createQuickOptionList()
  {
    return uiConfig.getQuickOptionList();
  }

  protected void onHistoryChanged(HistoryState historyState)
  {
    if (quickOptionList != null)
    {
      boolean pairChanged;
      for (OptionItem option : quickOptionList)
      {
        if (option instanceof ToggleOption)
        {
          ToggleOption toggleOption = (ToggleOption) option;
          pairChanged = false;
          if (toggleOption.getId() == OPTION_REDO || toggleOption.getId() == OPTION_UNDO)
          {
            pairChanged = ((toggleOption.getId() == OPTION_REDO &&
              historyState.hasRedoState(1)) ||
              (toggleOption.getId() == OPTION_UNDO &&
                historyState.hasUndoState(1)));

            toggleOption.setEnabled(pairChanged);
          }
          quickListAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  protected void onLayerOrderChange()
  {
    if (quickOptionList != null)
    {
      for (OptionItem option : quickOptionList)
      {
        if (option instanceof ToggleOption)
        {
          ToggleOption toggleOption = (ToggleOption) option;
          if (toggleOption.getId() == OPTION_TO_FRONT)
          {
            toggleOption.setEnabled(!layerSettings.isLayerAtTop(layerSettings.getSelected()));
          }
          quickListAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  /**
   * @return Return null if the {@link FilteredDataSourceList} already set by {@link #createOptionList()}
   * @deprecated use the new method {@link #createOptionList()} to set filter for
   * the option list
   */
  @Deprecated
  @SuppressWarnings("all")
  protected final ArrayList<OptionItem> createOptionList(ImageStickerAsset config)
  {
    // Always returns null; options now come from the parameterless createOptionList.
    return null;
  }

  protected FilteredDataSourceList<OptionItem> createOptionList()
  {
    FilteredDataSourceList<OptionItem> optionList = new FilteredDataSourceList<>();
    optionList.setSource(uiConfig.getOptionList());

    return optionList;
  }

  @SuppressWarnings("deprecation")
  protected void updateOptionListFilter(ImageStickerAsset config)
  {
    final ArrayList<Integer> allowedIds = new ArrayList<>();

    allowedIds.add(OPTION_REPLACE);
    allowedIds.add(OPTION_OPACITY);

    switch (config.getOptionMode())
    {
      case NO_OPTIONS:
        break;
      case SOLID_STICKER:
        allowedIds.add(OPTION_COLOR_SOLID);
        break;
      case COLORIZED_STICKER:
        allowedIds.add(OPTION_COLOR_COLORIZED);
        break;
      case ADJUSTMENT_OPTIONS:
        allowedIds.add(OPTION_BRIGHTNESS);
        allowedIds.add(OPTION_CONTRAST);
        allowedIds.add(OPTION_SATURATION);
        break;
      default:
        throw new RuntimeException("Not supported option mode");
    }

    // The source is set again on every call, so the filter always runs over the list uiConfig
    // currently returns.
    optionList.setSource(uiConfig.getOptionList());
    optionList.setFilter(item -> allowedIds.contains(item.getId()));

    // Walks the filtered items only, so each color swatch shown starts with the selected sticker's
    // current ink or tint color.
    for (OptionItem option : optionList)
    {
      if (option instanceof StickerColorOption)
      {
        StickerColorOption stickerOption = (StickerColorOption) option;
        if (option.getId() == OPTION_COLOR_COLORIZED)
        {
          stickerOption.setColor(getInkColor());
        }
        else if (option.getId() == OPTION_COLOR_SOLID)
        {
          stickerOption.setColor(getTintColor());
        }
      }
    }
  }

  @Override
  protected Animator createShowAnimator(View view)
  {
    AnimatorSet animatorSet = new AnimatorSet();

    // The quick list ends offset by the slider height, the same position it has while the slider
    // is hidden; this requires seekBar to be non-null.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(optionsListView, "alpha", 0, 1),
      ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1),
      ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.getHeight(), 0),
      ObjectAnimator.ofFloat(quickOptionListView, "translationY",
        quickOptionListView.getHeight() / 2.0f,
        seekBar.getHeight()));

    animatorSet.addListener(new SetHardwareAnimatedViews(optionsListView, quickOptionListView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  public void changeQuickOptionVisibility(UiStateMenu menuState)
  {
    if (quickOptionListView != null)
    {
      quickOptionListView.setVisibility(menuState.getCurrentTool() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  protected Animator createExitAnimator(View view)
  {
    AnimatorSet animatorSet = new AnimatorSet();

    // The whole panel view fades and slides down by the option list height.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, optionsListView.getHeight()));

    animatorSet.addListener(new SetHardwareAnimatedViews(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public void refresh()
  {
    ImageStickerAsset currentConfig = getCurrentImageStickerConfig();
    // With no image sticker selected, the previous filter stays in place.
    if (currentConfig != null)
    {
      updateOptionListFilter(currentConfig);
    }

    // Hides the slider: if the mode is already NONE, the toggle rule in setSeekBarMode keeps NONE
    // and also clears the list selection.
    setSeekBarMode(StickerOptionsSeekBarMode.NONE);
  }

  @Override
  protected void onDetached()
  {
  }

  @Override
  public void onItemClick(OptionItem entity)
  {
    // Color, flip, front and replace close the slider; the four adjustment options toggle it. Add,
    // delete, undo, redo and straighten leave the slider mode as it is.
    switch (entity.getId())
    {
      case OPTION_ADD:
        openStickerSelection();
        break;
      case OPTION_COLOR_SOLID:
        openColorTintSelect();
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
      case OPTION_COLOR_COLORIZED:
        openColorInkSelect();
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
      case OPTION_FLIP_H:
        flipSticker(false);
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
      case OPTION_FLIP_V:
        flipSticker(true);
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
      case OPTION_DELETE:
        deleteSticker();
        break;
      case OPTION_CONTRAST:
        setSeekBarMode(StickerOptionsSeekBarMode.CONTRAST);
        break;
      case OPTION_BRIGHTNESS:
        setSeekBarMode(StickerOptionsSeekBarMode.BRIGHTNESS);
        break;
      case OPTION_SATURATION:
        setSeekBarMode(StickerOptionsSeekBarMode.SATURATION);
        break;
      case OPTION_OPACITY:
        setSeekBarMode(StickerOptionsSeekBarMode.OPACITY);
        break;
      case OPTION_TO_FRONT:
        bringStickerToFront();
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
      case OPTION_REDO:
        redoLocalState();
        break;
      case OPTION_UNDO:
        undoLocalState();
        break;
      case OPTION_STRAIGHTEN:
        straightenSticker();
        break;
      case OPTION_REPLACE:
        replaceCurrentSticker();
        setSeekBarMode(StickerOptionsSeekBarMode.NONE);
        break;
    }
  }

  private void setSeekBarMode(StickerOptionsSeekBarMode newSeekBarMode)
  {
    // Picking the mode already active closes the slider and clears the highlighted option. For
    // example, CONTRAST then CONTRAST again gives NONE, while CONTRAST then OPACITY switches
    // straight to OPACITY.
    if (seekBarMode == newSeekBarMode)
    {
      seekBarMode = StickerOptionsSeekBarMode.NONE;
      listAdapter.setSelection(null);
    }
    else
    {
      seekBarMode = newSeekBarMode;
    }

    updateSeekBarView();
  }

  /**
   * Update the seek bar and the animations on every relevant change to display
   * the new changes.
   */
  protected void updateSeekBarView()
  {
    if (seekBar != null)
    {
      float value = 0;
      switch (seekBarMode)
      {
        case CONTRAST:
        {
          // Positive contrast is halved for display, the inverse of the doubling in
          // onOnSeekBarValueChange. A stored 1.0 shows as 0.5; negative values pass unchanged.
          value = getContrast();
          if (value > 0)
          {
            value /= 2;
          }
          break;
        }
        case BRIGHTNESS:
        {
          value = getBrightness();
          break;
        }
        case SATURATION:
        {
          value = getSaturation();
          break;
        }
        case OPACITY:
        {
          value = getOpacity();
          break;
        }
        case NONE:
          break;
        default:
          throw new RuntimeException("Unhandled SeekBar mode");
      }
      final boolean visible = seekBarMode != StickerOptionsSeekBarMode.NONE;

      // Cancelling first stops two sets from animating the same slider properties at once.
      if (currentSeekBarAnimation != null)
      {
        currentSeekBarAnimation.cancel();
        currentSeekBarAnimation = null;
      }


      AnimatorSet animatorSet = new AnimatorSet();

      // Animates from the current values, so a transition interrupted midway continues smoothly;
      // the quick list moves to 0 when the slider shows and down by the slider height when it
      // hides.
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(seekBar, "min", seekBar.getMin(), seekBarMode.min),
        ObjectAnimator.ofFloat(seekBar, "max", seekBar.getMax(), seekBarMode.max),
        ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), value),
        ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), visible ? 1 : 0),
        ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), visible ? 0 : seekBar.getHeight()),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getTranslationY(), visible ? 0 : seekBar.getHeight()));

      animatorSet.addListener(new Animator.AnimatorListener()
      {
        // A cancelled animation still gets onAnimationEnd, so this flag stops it from overwriting
        // the visibility the newer animation manages.
        boolean isCanceled = false;

        @Override
        public void onAnimationStart(Animator animation)
        {
          seekBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
          if (!isCanceled)
          {
            // Visibility follows the final alpha, so a slider faded to 0 becomes INVISIBLE and
            // stops receiving touches.
            seekBar.setVisibility(seekBar.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
          isCanceled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {

        }
      });
      animatorSet.setDuration(300);
      currentSeekBarAnimation = animatorSet;

      animatorSet.start();
    }
  }

  public void onConfigChange()
  {
    // Re-filters the options for the current sticker and animates the slider to match the current
    // mode's value.
    refresh();
    updateSeekBarView();
  }

  public void openColorTintSelect()
  {
    selectTintColor();
  }

  public void openColorInkSelect()
  {
    selectInkColor();
  }

  protected void updateColor()
  {
    ImageStickerLayerSettings settings = getCurrentImageStickerSettings();
    if (settings != null)
    {
      for (OptionItem option : optionList)
      {
        if (option instanceof StickerColorOption)
        {
          StickerColorOption stickerOption = (StickerColorOption) option;
          if (option.getId() == OPTION_COLOR_COLORIZED)
          {
            stickerOption.setColor(getInkColor());
            stickerOption.setDirtyFlag(true);
            listAdapter.invalidateItem(option);
          }
          else if (option.getId() == OPTION_COLOR_SOLID)
          {
            stickerOption.setColor(getTintColor());
            stickerOption.setDirtyFlag(true);
            listAdapter.invalidateItem(option);
          }
        }
      }
    }
  }

  @Override
  public void onOnSeekBarValueChange(SeekSlider seekSlider, float value)
  {
    // Values are written to the layer live without a history entry; in NONE mode they are ignored.
    // Positive contrast is doubled, so a slider value of 0.5 stores 1.0.
    switch (seekBarMode)
    {
      case CONTRAST:
      {
        if (value > 0)
        {
          value *= 2;
        }
        setContrast(value);
        break;
      }
      case BRIGHTNESS:
      {
        setBrightness(value);
        break;
      }
      case SATURATION:
      {
        setSaturation(value);
        break;
      }
      case OPACITY:
      {
        setOpacity(value);
        break;
      }
    }
  }

  @Override
  public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value)
  {
    // History is saved once when the thumb is released, so a whole drag is undone as one step.
    saveLocalState();
  }


  public ImageStickerAsset getCurrentImageStickerConfig()
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getStickerConfig();
    }
    return null;
  }

  protected UiStateMenu getMenuState()
  {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  public int getInkColor()
  {
    // White is the fallback when no image sticker is selected.
    SpriteLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getInkColor();
    }
    return Color.WHITE;
  }

  public int getTintColor()
  {
    SpriteLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getTintColor();
    }
    return Color.WHITE;
  }

  public void openStickerSelection()
  {
    // Adding opens sticker selection as a main tool, while replaceCurrentSticker opens the same
    // tool id as a sub tool.
    getMenuState().openMainTool("imgly_tool_sticker_selection");
  }

  public void selectTintColor()
  {
    getMenuState().openSubTool("imgly_tool_sticker_tint_color");
  }

  public void selectInkColor()
  {
    getMenuState().openSubTool("imgly_tool_sticker_ink_color");
  }

  public ImageStickerLayerSettings getCurrentImageStickerSettings()
  {
    LayerListSettings.LayerSettings setting = layerSettings.getSelected();
    if (setting instanceof ImageStickerLayerSettings)
    {
      return (ImageStickerLayerSettings) setting;
    }
    return null;
  }


  public void flipSticker(boolean vertical)
  {
    SpriteLayerSettings selected = getCurrentImageStickerSettings();
    // saveLocalState runs even when no image sticker is selected.
    if (selected != null)
    {
      if (vertical)
      {
        selected.flipVertical();
      }
      else
      {
        selected.flipHorizontal();
      }
    }

    saveLocalState();
  }

  public void deleteSticker()
  {
    SpriteLayerSettings sticker = getCurrentImageStickerSettings();
    if (sticker != null)
    {
      layerSettings.removeLayer(sticker);
      // Deletion saves an end state rather than a local state, and only when a layer was removed.
      saveEndState();
    }
  }

  public void setContrast(float contrast)
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      selected.setContrast(contrast);
    }
  }

  public void setBrightness(float brightness)
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      selected.setBrightness(brightness);
    }
  }

  public void setSaturation(float saturation)
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      selected.setSaturation(saturation);
    }
  }

  public float getContrast()
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getContrast();
    }
    return Float.POSITIVE_INFINITY;
  }

  public float getBrightness()
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getBrightness();
    }
    return Float.POSITIVE_INFINITY;
  }

  public float getSaturation()
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getSaturation();
    }
    return Float.POSITIVE_INFINITY;
  }

  public void bringStickerToFront()
  {
    SpriteLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      layerSettings.bringLayerToFront(selected);
      // Saved only when a layer was actually moved.
      saveLocalState();
    }
  }

  public void straightenSticker()
  {
    SpriteLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      // Sets the sticker rotation to the negative of the image transform rotation. For example, an
      // image rotated by 90 gives the sticker -90.
      selected.setStickerRotation(-getStateHandler().getSettingsModel(TransformSettings.class).getRotation());
    }

    saveLocalState();
  }

  public void replaceCurrentSticker()
  {
    getMenuState().openSubTool("imgly_tool_sticker_selection");
  }

  public void setOpacity(float opacity)
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      selected.setOpacity(opacity);
    }
  }

  public float getOpacity()
  {
    ImageStickerLayerSettings selected = getCurrentImageStickerSettings();
    if (selected != null)
    {
      return selected.getOpacity();
    }
    return Float.POSITIVE_INFINITY;
  }

  @SuppressWarnings("all")
  void saveHistoryOnTouchEnd(UiStateMenu menuState)
  {
    // Saves only when the current panel's class is exactly this object's runtime class.
    if (menuState.getCurrentPanelData().panelClass == this.getClass())
    {
      saveLocalState();
    }
  }
}
