/*
 * A spacer that takes a weighted share of leftover space instead of a fixed size. A caller passes
 * the remaining pixels and the sum of all weights through setSpaceRemaining, and size then returns
 * this item's share. reset restores the starting values.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

class SpaceFillItem : SpaceItem {
  var weight: Int = 1
    private set

  private var allWeights = 1
  private var spaceRemaining = 0

  /**
   * Integer share, truncated: 100 remaining, weight 1 and total weight 3 give 100 * 1 / 3 = 33. It
   * is 0 until setSpaceRemaining is called, and a total weight of 0 throws ArithmeticException.
   */
  override val size: Int
    get() = spaceRemaining * weight / allWeights

  override fun getLayout() = R.layout.imgly_list_item_space

  /**
   * The -1 becomes the inherited sizeInDp, which the overridden size does not use.
   */
  constructor(weight: Int) : super(-1) {
    this.weight = weight
  }

  protected constructor(parcel: Parcel) : super(parcel)

  fun setSpaceRemaining(spaceRemaining: Int, fullSpaceWeight: Int) {
    this.spaceRemaining = spaceRemaining
    this.allWeights = fullSpaceWeight
  }

  fun reset() {
    weight = 1
    allWeights = 1
    spaceRemaining = 0
  }

  /**
   * Identity equality, so two fill items with equal weights are still separate list entries.
   */
  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun getViewHolderClass(): Class<out DataSourceListAdapter.DataSourceViewHolder<*, *>> = SpaceFillViewHolder::class.java

  override fun isSelectable() = false

  override fun hashCode() = 31 * (31 * (31 * super.hashCode() + weight) + allWeights) + spaceRemaining


  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {

      override fun createFromParcel(source: Parcel) = SpaceFillItem(source)

      override fun newArray(size: Int) = arrayOfNulls<SpaceFillItem>(size)
    }
  }
}
