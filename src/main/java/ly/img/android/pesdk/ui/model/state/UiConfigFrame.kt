/*
 * Holds the frame tool's UI configuration as parcelable settings: the frames that can be picked,
 * the option bar items and the quick-option bar items. Each list lives in a ValueImp-delegated
 * property, so it is stored with the settings object. CREATOR rebuilds an instance from a Parcel
 * by passing it to the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.frame.R
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {
  private val frameListValue: DataSourceIdItemList<FrameItem> by ValueImp(
    DataSourceIdItemList<FrameItem>(),
    DataSourceIdItemList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>()
  )
  val frameList: DataSourceIdItemList<FrameItem>
    get() = frameListValue

  /**
   * Replaces the frame list with all the given lists joined in argument order. The list is cleared
   * first, and each given list must be non-null, because of the !! that runs after that clear.
   */
  fun setFrameList(vararg frameLists: ArrayList<FrameItem>?) {
    with(frameList) {
      clear()
      frameLists.forEach { addAll(it!!) }
    }
  }

  fun setFrameList(frameList: ArrayList<FrameItem>?) {
    this.frameList.set(frameList)
  }

  /**
   * The items are wrapped into a list in argument order and handed to set, so setFrameList(a, b)
   * leaves the list as [a, b].
   */
  fun setFrameList(vararg frameList: FrameItem) {
    this.frameList.set(listOf(*frameList))
  }

  /**
   * The default option bar holds ids 5, 3 and 4 for replace, width and opacity, kept in the order
   * they are added here.
   */
  var optionList: DataSourceArrayList<OptionItem> by ValueImp(
    DataSourceArrayList<OptionItem>().apply {
      add(FrameOption(
        5,
        R.string.pesdk_frame_button_replace,
        ImageSource.create(R.drawable.imgly_icon_tool_sticker)
      ))
      add(FrameOption(
        3,
        R.string.pesdk_frame_button_width,
        ImageSource.create(R.drawable.imgly_icon_option_align_resize)
      ))
      add(FrameOption(
        4,
        R.string.pesdk_frame_button_opacity,
        ImageSource.create(R.drawable.imgly_icon_tool_overlay)
      ))
    },
    DataSourceArrayList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>()
  )

  /**
   * The default quick options put the bring-to-front toggle between two SpaceFillItem entries.
   */
  var quickOptionsList: DataSourceArrayList<OptionItem> by ValueImp(
    DataSourceArrayList<OptionItem>().apply {
      add(SpaceFillItem(1))
      add(ToggleOption(
        FrameOptionToolPanel.OPTION_TO_FRONT,
        R.string.pesdk_frame_button_bringToFront,
        ImageSource.create(R.drawable.imgly_icon_to_front)
      ))
      add(SpaceFillItem(1))
    },
    DataSourceArrayList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>()
  )

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
      override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(source)

      override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
    }
  }

  /**
   * Always reports no changes, whatever the lists hold.
   */
  override fun hasChanges() = false
}
