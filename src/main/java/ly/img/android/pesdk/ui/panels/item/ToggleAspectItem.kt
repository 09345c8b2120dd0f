/*
 * A crop aspect entry that cycles through several CropAspectItems at one list position. A current
 * index picks which wrapped item supplies the id, name and asset data. next advances the index
 * with wraparound, and setById jumps to a known id. The id-to-index map is built lazily from items
 * on first use, so items must be set before ids, setById or includesId run. Parceling writes the
 * wrapped list after the superclass data and reads it back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.transform.R
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

class ToggleAspectItem : CropAspectItem, ToggleableItem<CropAspectItem> {
  override val ids: Set<String>
    get() = idIndexMap.keys
  override fun setById(id: String) {
    // An unknown id leaves the current selection unchanged.
    currentIndex = idIndexMap[id] ?: currentIndex
  }

  override fun includesId(id: String?) = id in idIndexMap

  override fun getLayout() = R.layout.imgly_list_item_crop_toggle

  override fun isSelectable() = true

  /**
   * When the current item has no name, builds a label from the crop width and height (16 and 9
   * give "16 : 9") and passes it to setName. It then falls back to super.getName() while the
   * current item's own name stays null.
   */
  override fun getName(cropAspectMap: ConfigMap<CropAspectAsset>): String? {
    if (getName() == null) {
      val aspectConfig = getData(cropAspectMap)
      if (aspectConfig != null)
        setName(aspectConfig.cropWidth.toString() + " : " + aspectConfig.cropHeight)
    }
    return getName() ?: super.getName()
  }

  override fun getName(): String? = items[currentIndex].getName()

  override fun getId(): String = items[currentIndex].id

  override fun getViewHolderClass(): Class<out DataSourceListAdapter.DataSourceViewHolder<*, *>> = CropViewHolder::class.java

  /**
   * Must not be empty, since the constructor reads items[0] and next takes the index modulo the
   * size.
   */
  internal lateinit var items: List<CropAspectItem>

  /**
   * A later duplicate id overwrites an earlier one, so setById picks the last item with that id;
   * ids a, b map to {a: 0, b: 1}.
   */
  private val idIndexMap: HashMap<String, Int> by lazy {
    var index = 0
    HashMap<String, Int>(this.items.size).apply {
      items.forEach {
        this[it.id] = index
        index += 1
      }
    }
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    this.items = DataSourceArrayList.createTypedDataSourceArrayList(parcel, CropAspectItem::class.java.classLoader)
  }

  constructor(vararg items: CropAspectItem) : this(items.toList())

  /**
   * The superclass gets the first item's id; an empty list throws here.
   */
  protected constructor(items: List<CropAspectItem>) : super(items[0].id) {
    this.items = items
  }

  /**
   * Not parceled, so a restored item starts at the first entry again.
   */
  private var currentIndex = 0

  override val currentItem: CropAspectItem?
    get() = items[currentIndex]

  override fun next() {
    // Example: with 3 items the index runs 0, 1, 2, 0.
    currentIndex = (currentIndex + 1) % items.size
  }

  override fun <DATA : AbstractAsset> getData(configMap: ConfigMap<DATA>?): DATA? {
    return items[currentIndex].getData(configMap)
  }

  /**
   * The named companion itself serves as the Parcelable creator.
   */
  companion object CREATOR : Parcelable.Creator<ToggleAspectItem> {

    override fun createFromParcel(parcel: Parcel) = ToggleAspectItem(parcel)

    override fun newArray(size: Int) = arrayOfNulls<ToggleAspectItem>(size)
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(items)
  }

  /**
   * Equal only when the superclass state and the whole wrapped list match; currentIndex is not
   * compared, which keeps equals consistent with hashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as ToggleAspectItem

    if (items != other.items) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + items.hashCode()
    return result
  }
}
