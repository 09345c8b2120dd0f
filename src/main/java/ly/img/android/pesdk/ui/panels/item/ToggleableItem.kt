package ly.img.android.pesdk.ui.panels.item

/**
 * An item that stands for several items, of which one is current at a time.
 */
interface ToggleableItem<T> {
  val ids: Set<String>
  val currentItem: T?
  fun setById(id: String)
  fun includesId(id: String?): Boolean
  /**
   * Makes the following item current.
   */
  fun next()
}
