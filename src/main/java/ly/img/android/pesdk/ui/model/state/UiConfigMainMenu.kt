/*
 * Holds the main menu's UI configuration: the tool list, a quick-option bar with undo and redo,
 * and the id of the tool to open first. When the tool list is still empty at creation, onCreate
 * fills it with one default tool for each enabled feature. getInitialTool weighs the stored
 * initial tool against the aspect configuration's force-crop mode and the transform settings. A
 * tool that was set explicitly always wins, and otherwise the transform tool may be chosen.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.all.R
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigMainMenu(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

  /**
   * Null means no initial tool was set, and only then may getInitialTool substitute the transform
   * tool.
   */
  private var initialToolValue: String? by ValueImp<String?>(
    null,
    String::class.java,
    RevertStrategy.NONE,
    true,
    arrayOf<String>()
  )

  /**
   * The setter is private, so callers change the contents through setToolList or by adding to the
   * list; onCreate adds to it directly.
   */
  var toolList: DataSourceIdItemList<ToolItem> by ValueImp(
    DataSourceIdItemList<ToolItem>(),
    DataSourceIdItemList::class.java,
    RevertStrategy.NONE,
    true,
    arrayOf<String>()
  )
    private set

  var quickOptionsList: DataSourceArrayList<OptionItem> by ValueImp(
    DataSourceArrayList<OptionItem>().apply {
      add(SpaceFillItem(1))
      add(HistoryOption(0, R.drawable.imgly_icon_undo, false))
      add(HistoryOption(1, R.drawable.imgly_icon_redo, false))
    },
    DataSourceArrayList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>()
  )

  fun setToolList(vararg toolList: ToolItem) {
    this.toolList.set(listOf(*toolList))
  }

  fun setToolList(toolList: ArrayList<ToolItem>) {
    this.toolList.set(toolList)
  }

  /**
   * Defaults are added only when no tools are configured, so a list that is already filled is kept
   * unchanged. Entries are appended in the order of these checks; with only TRANSFORM and FILTER
   * enabled, the list becomes transform, then filter.
   */
  override fun onCreate() {
    super.onCreate()
    if (toolList.size == 0) {

      // Trim is added only for the VESDK product, even when the TRIM feature is available.
      if (hasFeature(Feature.TRIM) && product == IMGLYProduct.VESDK) {
        toolList.add(ToolItem(
          "imgly_tool_trim",
          R.string.vesdk_video_trim_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_trim)))
      }
      if (hasFeature(Feature.TRANSFORM)) {
        toolList.add(ToolItem(
          TRANSFORM_TOOL_ID,
          R.string.pesdk_transform_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_transform)))
      }
      if (hasFeature(Feature.FILTER)) {
        toolList.add(ToolItem(
          "imgly_tool_filter",
          R.string.pesdk_filter_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_filters)
        ))
      }
      if (hasFeature(Feature.ADJUSTMENTS)) {
        toolList.add(ToolItem(
          "imgly_tool_adjustment",
          R.string.pesdk_adjustments_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_adjust)
        ))
      }
      if (hasFeature(Feature.FOCUS)) {
        toolList.add(ToolItem(
          "imgly_tool_focus",
          R.string.pesdk_focus_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_focus)
        ))
      }
      if (hasFeature(Feature.STICKER)) {
        toolList.add(ToolItem(
          "imgly_tool_sticker_selection",
          R.string.pesdk_sticker_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_sticker)
        ))
      }
      if (hasFeature(Feature.TEXT)) {
        toolList.add(ToolItem(
          "imgly_tool_text",
          R.string.pesdk_text_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_text)
        ))
      }
      if (hasFeature(Feature.TEXT_DESIGN)) {
        toolList.add(ToolItem(
          "imgly_tool_text_design",
          R.string.pesdk_textDesign_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_text_design)
        ))
      }
      if (hasFeature(Feature.OVERLAY)) {
        toolList.add(ToolItem(
          "imgly_tool_overlay",
          R.string.pesdk_overlay_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_overlay)
        ))
      }
      if (hasFeature(Feature.FRAME)) {
        toolList.add(ToolItem(
          "imgly_tool_frame",
          R.string.pesdk_frame_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_frame)
        ))
      }
      if (hasFeature(Feature.BRUSH)) {
        toolList.add(ToolItem(
          "imgly_tool_brush",
          R.string.pesdk_brush_title_name,
          ImageSource.create(R.drawable.imgly_icon_tool_brush)
        ))
      }

    }
  }

  /**
   * Both report false, so this configuration never counts as changed or non-default.
   */
  override fun hasChanges() = false

  override fun hasNonDefaults() = false

  /**
   * Example: with no stored tool, TRANSFORM enabled and force-crop mode
   * SHOW_TOOL_WHEN_CROP_UNMATCHED, the result is TRANSFORM_TOOL_ID only when needForceCrop()
   * returns true, and null otherwise. A stored tool is returned as it is, because the first check
   * requires it to be null.
   */
  fun getInitialTool(): String? = try {
    if (initialToolValue == null && hasFeature(Feature.TRANSFORM)) {
      when (getStateModel(UiConfigAspect::class.java).forceCropMode) {
        UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS -> TRANSFORM_TOOL_ID
        UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
          if (getStateModel(TransformSettings::class.java).needForceCrop()) {
            TRANSFORM_TOOL_ID
          } else initialToolValue
        }
        else -> initialToolValue
      }
    } else initialToolValue
  } catch (ignore: NoClassDefFoundError) {
    // Reached when UiConfigAspect or TransformSettings cannot be loaded at runtime; the stored
    // value is then used unchanged.
    initialToolValue
  }

  fun setInitialTool(initialTool: String) {
    initialToolValue = initialTool
  }

  companion object {
    /**
     * Defines the tool id of the transform tool. Default value is "imgly_tool_transform".
     */
    private var TRANSFORM_TOOL_ID: String = "imgly_tool_transform"

    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
      override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

      override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
    }
  }
}
