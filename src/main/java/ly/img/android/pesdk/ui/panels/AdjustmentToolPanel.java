/*
 * Lets the user tune color adjustments by picking one option from a horizontal list and dragging a
 * slider. Choosing an option sets currentSeekMode; updateSeekBar then maps the stored setting into
 * the slider's -1..1 range and animates the slider in or out. Dragging reaches
 * onOnSeekBarValueChange, which maps the slider value back and writes it to the shared
 * ColorAdjustmentSettings. Releasing the thumb, or hiding the slider, saves a local history step
 * that the optional quick list can undo or redo. The constructor must fetch the settings before
 * onAttached builds the views, and onDetached unhooks the slider.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adjustment.R;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.SetVisibilityAfterAnimation;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * ToolPanel for adjustment, which provide several basic color tuning adjustments,
 * like Brightness, Saturation, Highlight, Exposure, Clarity and so on.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, DataSourceListAdapter.OnItemClickListener<AdjustOption> {
  /**
   * The name of this tool.
   */
  public static final String TOOL_ID = "imgly_tool_adjustment";

  /**
   * None Adjustment
   */
  public static final int OPTION_NONE = 2;

  /**
   * Gamma Adjustment
   */
  public static final int OPTION_GAMMA = 3;
  /**
   * Clarity Adjustment
   */
  public static final int OPTION_CLARITY = 4;
  /**
   * Contrast Adjustment
   */
  public static final int OPTION_CONTRAST = 5;
  /**
   * Brightness Adjustment
   */
  public static final int OPTION_BRIGHTNESS = 7;
  /**
   * Saturation Adjustment
   */
  public static final int OPTION_SATURATION = 6;
  /**
   * Temperature Adjustment
   */
  public static final int OPTION_TEMPERATURE = 8;
  /**
   * Highlight Adjustment
   */
  public static final int OPTION_HIGHLIGHT = 9;
  /**
   * Exposure Adjustment
   */
  public static final int OPTION_EXPOSURE = 10;
  /**
   * Shadows Adjustment
   */
  public static final int OPTION_SHADOW = 11;
  /**
   * Blacks Adjustment
   */
  public static final int OPTION_BLACKS = 12;
  /**
   * Whites Adjustment
   */
  public static final int OPTION_WHITES = 13;
  /**
   * Sharpness Adjustment
   */
  public static final int OPTION_SHARPNESS = 15;
  /**
   * 'Redo' option ID
   */
  public static final int OPTION_REDO = 1;
  /**
   * 'Undo' option ID
   */
  public static final int OPTION_UNDO = 0;
  /**
   * 'Reset' option ID
   */
  public static final int OPTION_RESET = 14;
  /**
   * The layout resource of this panel
   */
  private static final int LAYOUT = R.layout.imgly_panel_tool_adjust;

  private DataSourceListAdapter adjustmentListAdapter;
  private DataSourceListAdapter quickListAdapter;
  private HorizontalListView listView;
  private RecyclerView quickOptionListView;
  private SeekSlider seekBar;
  /**
   * OPTION_NONE means no adjustment is active and the slider stays hidden.
   */
  private int currentSeekMode = OPTION_NONE;
  private ColorAdjustmentSettings colorAdjustmentSettings;
  /**
   * Stays null when the layout has no quick option list, which is why the history callback checks
   * it.
   */
  private ArrayList<OptionItem> quickOptionList;
  private UiConfigAdjustment uiConfig;

  public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    colorAdjustmentSettings = stateHandler.getSettingsModel(ColorAdjustmentSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
  }

  /**
   * Enables the redo or undo toggle only when the history reports a step in that direction; every
   * other toggle is set disabled, and each one is redrawn through the quick adapter.
   */
  protected void onHistoryButtonStateChanged(HistoryState historyState) {
    if (quickOptionList != null) {
      for (OptionItem item : quickOptionList) {
        if (item instanceof ToggleOption) {
          ToggleOption toggleItem = (ToggleOption) item;
          toggleItem.setEnabled(((toggleItem.getId() == OPTION_REDO && historyState.hasRedoState(OPTION_REDO)) || (toggleItem.getId() == OPTION_UNDO && historyState.hasUndoState(OPTION_REDO))));

          quickListAdapter.invalidateItem(toggleItem);
        }
      }
    }
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // ColorAdjustmentSettings is the only settings class whose changes this panel's local history
    // tracks.
    return new Class[]{ColorAdjustmentSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  @Override
  protected void onAttached(@NonNull Context context, @NonNull View view) {
    super.onAttached(context, view);

    listView = (HorizontalListView) view.findViewById(R.id.optionList);
    adjustmentListAdapter = new DataSourceListAdapter();
    adjustmentListAdapter.setData(createOptionList());
    adjustmentListAdapter.setOnItemClickListener(this);
    listView.setAdapter(adjustmentListAdapter);

    // The quick option list is optional in the layout, so its adapter and list are created only
    // when the view exists.
    quickOptionListView = (HorizontalListView) view.findViewById(R.id.quickOptionList);
    if (quickOptionListView != null) {
      quickListAdapter = new DataSourceListAdapter();
      quickOptionList = createQuickOptionList();
      quickListAdapter.setData(quickOptionList);
      quickListAdapter.setOnItemClickListener(new QuickListClickListener());
      quickOptionListView.setAdapter(quickListAdapter);
    }

    seekBar = (SeekSlider) view.findViewById(R.id.seekBar);

    // Starts fully transparent so the slider never flashes before it is first shown.
    seekBar.setAlpha(0f);

    seekBar.setOnSeekBarChangeListener(this);

    // The height is 0 until layout has run, so the offscreen offset is applied in a posted
    // runnable.
    seekBar.post(new Runnable() {
      @Override
      public void run() {
        // Hide the seek bar and move it and the quick options out of view once it is laid out.
        seekBar.setAlpha(0f);

        seekBar.setTranslationY(seekBar.getHeight());
        if (quickOptionListView != null) {
          quickOptionListView.setTranslationY(seekBar.getHeight());
        }
      }
    });
  }

  protected ArrayList<OptionItem> createQuickOptionList() {
    return uiConfig.getQuickOptionList();
  }

  protected ArrayList<AdjustOption> createOptionList() {
    return uiConfig.getOptionList();
  }

  @Override
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    // Fades in while sliding up from one list height below its resting place, over 300 ms.
    animator.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0f)
    );
    animator.addListener(new SetHardwareAnimatedViews(view));

    animator.setDuration(300);
    return animator;
  }

  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animator = new AnimatorSet();

    // Mirrors the show animation: fades out while sliding down by the list height.
    animator.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, listView.getHeight())
    );

    animator.addListener(new SetHardwareAnimatedViews(view));

    animator.setDuration(300);
    return animator;
  }

  @Override
  protected void onDetached() {
    // Removing the listener stops late slider changes from writing settings after detach.
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(null);
    }
  }

  @Override
  public void onItemClick(AdjustOption option) {
    // Reset restores every adjustment to its default and clears the highlighted option before the
    // mode toggles below.
    if (option.getId() == OPTION_RESET) {
      colorAdjustmentSettings.setDefaultValues();
      adjustmentListAdapter.setSelection(null);
    }

    // Tapping the active option again turns it off: with GAMMA active, a tap on GAMMA gives
    // OPTION_NONE and clears the selection, while a tap on CLARITY switches to CLARITY.
    boolean sameAsBevor = currentSeekMode == option.getId();
    currentSeekMode = sameAsBevor ? OPTION_NONE : option.getId();

    if (sameAsBevor) {
      adjustmentListAdapter.setSelection(null);
    }
    updateSeekBar();
  }

  /**
   * Converts the active setting into the slider's -1..1 range, saves history when nothing is
   * active, and animates the slider to the new value and visibility.
   */
  protected void updateSeekBar() {
    float value = 0;
    boolean visible = false;
    switch (currentSeekMode) {
      case OPTION_GAMMA:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getGamma() - 1;
        // Gamma is stored around 1: a stored 0.75 gives -0.25, scaled to -0.5 here; 1.6 stays 0.6.
        if(!(value > 0)) {
          value = value / 0.5f;
        }
        break;
      case OPTION_CLARITY:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getClarity();
        break;
      case OPTION_CONTRAST:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getContrast();
        // Positive contrast is stored doubled, so a stored 1.6 shows as 0.8.
        if(value > 0) {
          value /= 2;
        }
        break;
      case OPTION_SATURATION:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getSaturation();
        break;
      case OPTION_BRIGHTNESS:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getBrightness();
        break;
      case OPTION_TEMPERATURE:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getTemperature();
        break;
      case OPTION_HIGHLIGHT:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getHighlight();
        break;
      case OPTION_EXPOSURE:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getExposure();
        break;
      case OPTION_SHADOW:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getShadow();
        // Shadow is stored doubled over the whole range: a stored 1.0 shows as 0.5.
        value /= 2;
        break;
      case OPTION_BLACKS:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getBlacks();
        break;
      case OPTION_WHITES:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getWhites();
        break;
      case OPTION_SHARPNESS:
        visible = true;
        seekBar.setSnapValue(0f);
        value = colorAdjustmentSettings.getSharpness();
        break;
      // Hiding the slider, or acting on a reset, commits the current state as a history step.
      case OPTION_NONE:
      case OPTION_RESET:
        saveLocalState();
        break;
      default:
        // Any id not handled above, such as undo or redo placed in the main list, is rejected.
        throw new RuntimeException("Unsupported SeekMode " + currentSeekMode);
    }

    // The percentage is read before the range is changed and restored afterwards, so resetting
    // steps and bounds does not move the thumb.
    float progressPercentage = seekBar.getPercentageProgress();

    seekBar.setSteps(1024);
    seekBar.setMin(-1);
    seekBar.setMax(1);

    seekBar.setPercentageProgress(progressPercentage);

    AnimatorSet animator = new AnimatorSet();
    // The quick list moves with the slider so both slide in or out together.
    animator.playTogether(
        ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), value),
        ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), visible ? 1f : 0f),
        ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), visible ? 0f : seekBar.getHeight()),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.getTranslationY(), visible ? 0f : seekBar.getHeight())
    );

    if (visible) {
      // The screen y minus the current translation is the slider's top at its shown position, even
      // mid-animation; the stage is told that this area is covered.
      int[] location = new int[2];
      seekBar.getLocationOnScreen(location);

      updateStageOverlapping((int) ((location[1]) - seekBar.getTranslationY()));
    } else {
      // -1 is passed when the slider is hidden.
      updateStageOverlapping(-1);
    }

    animator.addListener(new SetVisibilityAfterAnimation(seekBar));

    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.setDuration(300);
    animator.start();
  }

  @Override
  public void onOnSeekBarValueChange(SeekSlider seekBar, float v) {
    switch (currentSeekMode) {
      case OPTION_BLACKS:
        colorAdjustmentSettings.setBlacks(v);
        break;
      case OPTION_BRIGHTNESS:
        colorAdjustmentSettings.setBrightness(v);
        break;
      case OPTION_CLARITY:
        colorAdjustmentSettings.setClarity(v);
        break;
      case OPTION_EXPOSURE:
        colorAdjustmentSettings.setExposure(v);
        break;
      case OPTION_GAMMA:
        // Inverse of the gamma display mapping: v = -0.5 gives 1 + 0.5 * -0.5 = 0.75; v = 0.6
        // gives 1.6.
        colorAdjustmentSettings.setGamma(1 + (v>0?v:0.5f*v));
        break;
      case OPTION_HIGHLIGHT:
        colorAdjustmentSettings.setHighlight(v);
        break;
      case OPTION_SHADOW:
        // Doubles the slider value, so 0.5 stores a shadow of 1.0.
        colorAdjustmentSettings.setShadow(2*v);
        break;
      case OPTION_SATURATION:
        colorAdjustmentSettings.setSaturation(v);
        break;
      case OPTION_SHARPNESS:
        colorAdjustmentSettings.setSharpness(v);
        break;
      case OPTION_TEMPERATURE:
        colorAdjustmentSettings.setTemperature(v);
        break;
      case OPTION_WHITES:
        colorAdjustmentSettings.setWhites(v);
        break;
      case OPTION_CONTRAST:
        // Only positive values are doubled: 0.8 stores 1.6, while -0.4 stays -0.4.
        colorAdjustmentSettings.setContrast(v > 0 ? 2 * v : v);
        break;
    }
  }

  @Override
  public void onOnSeekBarThumbLeaved(SeekSlider seekBar, float v) {
    // Saving only when the thumb is released records a whole drag as one history step.
    saveLocalState();
  }

  /**
   * Handles the quick option list, where only the redo and undo ids act and any other id is
   * ignored.
   */
  protected class QuickListClickListener implements DataSourceListAdapter.OnItemClickListener<OptionItem> {
    @Override
    public void onItemClick(OptionItem option) {
      switch (option.getId()) {
        case OPTION_REDO:
          redoLocalState();
          break;

        case OPTION_UNDO:
          undoLocalState();
          break;
      }
    }
  }
}
