/*
 * Holds the string keys of editor state events and tells the base dispatcher which generated
 * event-set class serves a given model object. The constants follow the "Owner.EVENT" pattern, and
 * the bare or dot-ended values are the owner prefixes of those keys. getEventSetClass resolves a
 * model through $EventAccessorMap, falling back to superclasses. init creates the filter and ui
 * INIT objects so that their static panel and title registrations have run before use.
 */
package ly.img.android.pesdk.ui.filter;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.filter.events.$EventAccessorMap;

/**
 * Suppresses unused warnings, since the class's public constants are only string values.
 */
@SuppressWarnings("unused")
public class IMGLYEvents extends ImglyEventDispatcher {

  /**
   * Each value is the owner name, a dot, and the event name; the Java name swaps the dot for an
   * underscore.
   */
  public static final String UiState_TOOL_MODE = "UiState.TOOL_MODE";
  public static final String UiStateMenu_CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED";
  public static final String UiStateMenu_SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED";
  public static final String UiStateMenu_ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED";
  public static final String UiStateMenu_CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED";
  public static final String UiStateMenu_REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL";
  public static final String UiStateMenu_ENTER_GROUND = "UiStateMenu.ENTER_GROUND";
  public static final String UiStateMenu_ENTER_TOOL = "UiStateMenu.ENTER_TOOL";
  public static final String UiStateMenu_LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL";
  public static final String UiStateMenu_LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL";
  public static final String UiStateMenu_ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE";
  public static final String UiStateMenu_CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE";
  public static final String UiStateMenu_TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED";
  /**
   * TransformSettings keys, including a STATE_REVERTED key as also defined for several other
   * owners here.
   */
  public static final String TransformSettings_CROP_RECT = "TransformSettings.CROP_RECT";
  public static final String TransformSettings_CROP_RECT_TRANSLATE = "TransformSettings.CROP_RECT_TRANSLATE";
  public static final String TransformSettings_TRANSFORMATION = "TransformSettings.TRANSFORMATION";
  public static final String TransformSettings_ROTATION = "TransformSettings.ROTATION";
  public static final String TransformSettings_HORIZONTAL_FLIP = "TransformSettings.HORIZONTAL_FLIP";
  public static final String TransformSettings_ASPECT = "TransformSettings.ASPECT";
  public static final String TransformSettings_ORIENTATION = "TransformSettings.ORIENTATION";
  public static final String TransformSettings_ORIENTATION_OFFSET = "TransformSettings.ORIENTATION_OFFSET";
  public static final String TransformSettings_STATE_REVERTED = "TransformSettings.STATE_REVERTED";
  /**
   * This value and the next use an underscore instead of a dot, so they do not start with an
   * "AssetConfig." or "UiConfigFilter." prefix.
   */
  public static final String AssetConfig_CONFIG_DIRTY = "AssetConfig_CONFIG_DIRTY";
  public static final String UiConfigFilter_CONFIG_DIRTY = "UiConfigFilter_CONFIG_DIRTY";
  /**
   * Value is the owner name with a trailing dot, the common start of the three ColorPipetteState
   * keys that follow; HistoryState_, LayerListSettings_, EditorSaveSettings_ and ProgressState_
   * follow the same form.
   */
  public static final String ColorPipetteState_ = "ColorPipetteState.";
  public static final String ColorPipetteState_STATE_REVERTED = "ColorPipetteState.STATE_REVERTED";
  public static final String ColorPipetteState_POSITION = "ColorPipetteState.POSITION";
  public static final String ColorPipetteState_COLOR = "ColorPipetteState.COLOR";
  public static final String ColorPipetteState_SMOOTH_COLOR = "ColorPipetteState.SMOOTH_COLOR";
  /**
   * Bare owner name with no dot, like UiState, UiStateMenu, TransformSettings, LoadSettings,
   * VideoState, FilterSettings, LoadState and EditorShowState below.
   */
  public static final String TrimSettings = "TrimSettings";
  public static final String TrimSettings_START_TIME = "TrimSettings.START_TIME";
  public static final String TrimSettings_END_TIME = "TrimSettings.END_TIME";
  public static final String TrimSettings_STATE_REVERTED = "TrimSettings.STATE_REVERTED";
  public static final String UiState = "UiState";
  public static final String UiStateMenu = "UiStateMenu";
  public static final String TransformSettings = "TransformSettings";
  public static final String LoadSettings = "LoadSettings";
  public static final String LoadSettings_SOURCE = "LoadSettings.SOURCE";
  public static final String LoadSettings_STATE_REVERTED = "LoadSettings.STATE_REVERTED";
  /**
   * Playback and seeking keys for VideoState.
   */
  public static final String VideoState = "VideoState";
  public static final String VideoState_VIDEO_START = "VideoState.VIDEO_START";
  public static final String VideoState_REQUEST_NEXT_FRAME = "VideoState.REQUEST_NEXT_FRAME";
  public static final String VideoState_SEEK_START = "VideoState.SEEK_START";
  public static final String VideoState_SEEK_STOP = "VideoState.SEEK_STOP";
  public static final String VideoState_VIDEO_STOP = "VideoState.VIDEO_STOP";
  public static final String VideoState_PRESENTATION_TIME = "VideoState.PRESENTATION_TIME";
  public static final String VideoState_REQUEST_SEEK = "VideoState.REQUEST_SEEK";
  /**
   * Filter choice, intensity and revert keys.
   */
  public static final String FilterSettings = "FilterSettings";
  public static final String FilterSettings_FILTER = "FilterSettings.FILTER";
  public static final String FilterSettings_INTENSITY = "FilterSettings.INTENSITY";
  public static final String FilterSettings_STATE_REVERTED = "FilterSettings.STATE_REVERTED";
  public static final String HistoryState_ = "HistoryState.";
  public static final String HistoryState_HISTORY_CREATED = "HistoryState.HISTORY_CREATED";
  public static final String HistoryState_HISTORY_LEVEL_LIST_CREATED = "HistoryState.HISTORY_LEVEL_LIST_CREATED";
  public static final String HistoryState_UNDO = "HistoryState.UNDO";
  public static final String HistoryState_REDO = "HistoryState.REDO";
  public static final String HistoryState_CURRENT_STATE_UPDATED = "HistoryState.CURRENT_STATE_UPDATED";
  /**
   * Layer list keys: list changes, selection, adding, removal, ordering, background colour and
   * preview invalidation.
   */
  public static final String LayerListSettings_ = "LayerListSettings.";
  public static final String LayerListSettings_STATE_REVERTED = "LayerListSettings.STATE_REVERTED";
  public static final String LayerListSettings_LAYER_LIST = "LayerListSettings.LAYER_LIST";
  public static final String LayerListSettings_SELECTED_LAYER = "LayerListSettings.SELECTED_LAYER";
  public static final String LayerListSettings_ADD_LAYER = "LayerListSettings.ADD_LAYER";
  public static final String LayerListSettings_ACTIVE_LAYER = "LayerListSettings.ACTIVE_LAYER";
  public static final String LayerListSettings_BRING_TO_FRONT = "LayerListSettings.BRING_TO_FRONT";
  public static final String LayerListSettings_REMOVE_LAYER = "LayerListSettings.REMOVE_LAYER";
  public static final String LayerListSettings_BACKGROUND_COLOR = "LayerListSettings.BACKGROUND_COLOR";
  public static final String LayerListSettings_PREVIEW_DIRTY = "LayerListSettings.PREVIEW_DIRTY";
  /**
   * Same string as LoadSettings_SOURCE, so both constants name one key.
   */
  public static final String EditorLoadSettings_SOURCE_IMAGE = "LoadSettings.SOURCE";
  /**
   * Same strings as LoadState_IMAGE_IS_BROKEN and LoadState_SOURCE_INFO; the "EditorLoadSettings"
   * Java name does not appear in either value.
   */
  public static final String EditorLoadSettings_IMAGE_IS_BROKEN = "LoadState.IMAGE_IS_BROKEN";
  public static final String EditorLoadSettings_SOURCE_IMAGE_INFO = "LoadState.SOURCE_INFO";
  /**
   * Export keys, covering output path, JPEG quality, size change and the start and end of an
   * export.
   */
  public static final String EditorSaveSettings_ = "EditorSaveSettings.";
  public static final String EditorSaveSettings_EXPORT_START_IN_BACKGROUND = "EditorSaveSettings.EXPORT_START_IN_BACKGROUND";
  public static final String EditorSaveSettings_OUTPUT_PATH = "EditorSaveSettings.OUTPUT_PATH";
  public static final String EditorSaveSettings_JPEG_QUALITY = "EditorSaveSettings.JPEG_QUALITY";
  public static final String EditorSaveSettings_CHANGE_SIZE = "EditorSaveSettings.CHANGE_SIZE";
  public static final String EditorSaveSettings_EXPORT_START = "EditorSaveSettings.EXPORT_START";
  public static final String EditorSaveSettings_EXPORT_DONE = "EditorSaveSettings.EXPORT_DONE";
  public static final String LoadState = "LoadState";
  public static final String LoadState_SOURCE_INFO = "LoadState.SOURCE_INFO";
  public static final String LoadState_IS_READY = "LoadState.IS_READY";
  public static final String LoadState_IMAGE_IS_BROKEN = "LoadState.IMAGE_IS_BROKEN";
  public static final String LoadState_SOURCE_IS_UNSUPPORTED = "LoadState.SOURCE_IS_UNSUPPORTED";
  /**
   * Preview busy or idle, and export start, progress and finish keys.
   */
  public static final String ProgressState_ = "ProgressState.";
  public static final String ProgressState_PREVIEW_IDLE = "ProgressState.PREVIEW_IDLE";
  public static final String ProgressState_PREVIEW_BUSY = "ProgressState.PREVIEW_BUSY";
  public static final String ProgressState_EXPORT_START = "ProgressState.EXPORT_START";
  public static final String ProgressState_EXPORT_PROGRESS = "ProgressState.EXPORT_PROGRESS";
  public static final String ProgressState_EXPORT_FINISH = "ProgressState.EXPORT_FINISH";
  /**
   * Editor display keys for readiness, image rect, lifecycle, preview rendering, modes,
   * transformation, overlay invalidation and layer touch handling.
   */
  public static final String EditorShowState = "EditorShowState";
  public static final String EditorShowState_IS_READY = "EditorShowState.IS_READY";
  public static final String EditorShowState_IMAGE_RECT = "EditorShowState.IMAGE_RECT";
  public static final String EditorShowState_STAGE_OVERLAP = "EditorShowState.STAGE_OVERLAP";
  public static final String EditorShowState_CHANGE_SIZE = "EditorShowState.CHANGE_SIZE";
  public static final String EditorShowState_RESUME = "EditorShowState.RESUME";
  public static final String EditorShowState_PAUSE = "EditorShowState.PAUSE";
  public static final String EditorShowState_SHUTDOWN = "EditorShowState.SHUTDOWN";
  public static final String EditorShowState_PREVIEW_DIRTY = "EditorShowState.PREVIEW_DIRTY";
  public static final String EditorShowState_PREVIEW_RENDERED = "EditorShowState.PREVIEW_RENDERED";
  public static final String EditorShowState_EDIT_MODE = "EditorShowState.EDIT_MODE";
  public static final String EditorShowState_CANVAS_MODE = "EditorShowState.CANVAS_MODE";
  public static final String EditorShowState_TRANSFORMATION = "EditorShowState.TRANSFORMATION";
  public static final String EditorShowState_UI_OVERLAY_INVALID = "EditorShowState.UI_OVERLAY_INVALID";
  public static final String EditorShowState_LAYER_DOUBLE_TAPPED = "EditorShowState.LAYER_DOUBLE_TAPPED";
  public static final String EditorShowState_LAYER_TOUCH_START = "EditorShowState.LAYER_TOUCH_START";
  public static final String EditorShowState_LAYER_TOUCH_END = "EditorShowState.LAYER_TOUCH_END";
  public static final String EditorShowState_CANCELED_LAYER_EVENT = "EditorShowState.CANCELED_LAYER_EVENT";

  /**
   * Passes the state handler unchanged to the base dispatcher.
   */
  public IMGLYEvents(final StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Returns the event-set class registered for the model's runtime class, or for its nearest
   * superclass that has an entry, or null if none is found; the model must be non-null, since
   * getClass is called on it unguarded.
   */
  @Override
  protected Class<?> getEventSetClass(final Object model) {
    Class<?> aClass = model.getClass();
    Class<?> type = $EventAccessorMap.classAccessorsMap.get(aClass);

    // Walks up the hierarchy. For C extends B extends A with only B in the map, get(C) is null, so
    // the loop moves to B, finds it and stops.
    while (type == null) {
      aClass = aClass.getSuperclass();
      type = $EventAccessorMap.classAccessorsMap.get(aClass);
      // The check comes after the lookup, so Object.class itself is searched once before the loop
      // gives up and returns null.
      if (aClass == null || aClass == Object.class) {
        break;
      }
    }
    return type;
  }

  /**
   * Forwards the handler to both INIT constructors; the filter one ignores it.
   */
  @Override
  public void init(final SettingsHolderInterface stateHandler) {
    // Creating the instances runs the static registrations of both modules.
    INIT init = new INIT(stateHandler);
    // The objects are discarded. Static initializers run only once per loaded class, so later
    // calls to init do not register the panels again.
    ly.img.android.pesdk.ui.INIT init1 = new ly.img.android.pesdk.ui.INIT(stateHandler);
  }
}
