/*
 * A blank item for option lists whose size is given in dp and turned into pixels with the app
 * display density, read when the item is created. The companion fills a list with groups laid out
 * side by side. Each group is padded to the length of the longest group, null slots become spacers
 * one step wide, and a SpaceFillItem separates neighboring groups.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max
import kotlin.math.roundToInt
import ly.img.android.PESDK
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

open class SpaceItem : OptionItem {
  /**
   * Example: 48 dp at density 2.75 gives 132 px after rounding.
   */
  open val size: Int
    get() = (sizeInDp * uiDensity).roundToInt()

  var sizeInDp: Int = 1
  /**
   * Read once per instance, so a later density change is not reflected in size.
   */
  private val uiDensity = PESDK.getAppResource().displayMetrics.density

  override fun getLayout() = R.layout.imgly_list_item_space

  constructor(sizeInDp: Int) : super(-1) {
    this.sizeInDp = sizeInDp
  }

  /**
   * Reads sizeInDp after the superclass fields, the same order writeToParcel uses.
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    sizeInDp = parcel.readInt()
  }

  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun getViewHolderClass(): Class<out DataSourceListAdapter.DataSourceViewHolder<*, *>> = SpaceFillViewHolder::class.java

  override fun isSelectable() = false

  override fun hashCode(): Int {
    return 31 * sizeInDp + uiDensity.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(sizeInDp)
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {

      override fun createFromParcel(source: Parcel) = SpaceItem(source)

      override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
    }

    /**
     * Clears the list first. Groups left of the center get their padding after their items, groups
     * right of it get it before, and the center group gets half on each side, which pushes shorter
     * groups toward the middle.
     */
    fun <T : AbstractItem> fillListSpacedByGroups(
        spaceSizeInDP: Int = 48,
        list: DataSourceArrayList<T>,
        groups: List<List<T?>>
    ) {
      val listSize = groups.fold(0) { acc, group -> max(acc, group.size) }
      // With 3 groups the center is 1.0, so group 1 is split; with 4 it is 1.5, which no index
      // equals, so no group is split.
      val centerId = (groups.size - 1) / 2f

      list.clear()
      groups.forEachIndexed { id, category ->
        val sizeDiff = listSize - category.size
        // Example: longest group 5, this group 3 and step 48 give 96 dp of padding, or 48 on each
        // side for the center group.
        var remain = sizeDiff * spaceSizeInDP
        if (remain >= 1) {
          if (id.toFloat() == centerId) {
            // Integer halving, so an odd amount loses 1 dp.
            remain /= 2
            list.add(SpaceItem(remain) as T)
          } else if (id > centerId && remain >= 1) {
            list.add(SpaceItem(remain) as T)
          }
        }
        category.forEach { it ->
          if (it == null) {
            list.add(SpaceItem(spaceSizeInDP) as T)
          } else {
            list.add(it)
          }
        }
        if (remain >= 1) {
          if (id.toFloat() == centerId) {
            list.add(SpaceItem(remain) as T)
          } else if (id < centerId && remain >= 1) {
            list.add(SpaceItem(remain) as T)
          }
        }
        // No fill item follows the last group.
        if (id < groups.size - 1) {
          list.add(SpaceFillItem(1) as T)
        }
      }
    }
  }
}
