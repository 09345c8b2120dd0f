/*
 * Works out on-screen rectangles for views and can resize one view to fill the part of a container
 * that other views do not cover. setSizeToFreeContainerAreaWithoutOverlapping takes the
 * container's visible screen frame and removes each given view's vertical span from it. It then
 * sizes and translates the target view to match what remains. Every screen lookup writes into the
 * one shared pos buffer, so its values must be read before the next lookup.
 */
package ly.img.android.pesdk.ui.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewUtils {
  /**
   * Reused by every getLocationOnScreen call in this object; index 0 holds x and index 1 holds y.
   */
  private val pos = IntArray(2)

  private fun obtainContentOverlapFreeViewArea(container: View, vararg views: View?): Rect {
    val visibleArea = obtainScreenVisibleDisplayFrame(container)

    // The cuts are made against the area inside the padding, and the padding is added back
    // afterwards. For example, a top of 0 with paddingTop 20 is cut as 20 and returns to 0 if no
    // view trims it.
    visibleArea.left += container.paddingLeft
    visibleArea.top += container.paddingTop
    visibleArea.right -= container.paddingRight
    visibleArea.bottom -= container.paddingBottom

    for (view in views) {
      if (view != null) {
        val top = getOriginScreenViewY(view)
        val bottom = top + view.height
        ly.img.android.pesdk.utils.VectorUtils.cutVerticalIntersection(visibleArea, top, bottom)
      }
    }
    visibleArea.left -= container.paddingLeft
    visibleArea.top -= container.paddingTop
    visibleArea.right += container.paddingRight
    visibleArea.bottom += container.paddingBottom
    return visibleArea
  }

  private fun matchViewArea(view: View, newContentArea: Rect) {
    val visibleArea = obtainScreenVisibleDisplayFrame(view)
    val newViewArea = ly.img.android.pesdk.backend.model.chunk.RectRecycler.obtain(newContentArea)

    val layoutParams = view.layoutParams
    layoutParams.width = newContentArea.width()
    layoutParams.height = newContentArea.height()

    // Moves the view from where it is now visible to the new area's top-left corner, while the
    // layout params carry the new size.
    view.translationX = (newViewArea.left - visibleArea.left).toFloat()
    view.translationY = (newViewArea.top - visibleArea.top).toFloat()
  }

  @JvmStatic
  fun setSizeToFreeContainerAreaWithoutOverlapping(fullView: View, container: View, vararg withoutOverlap: View?) {
    val freeViewArea = obtainContentOverlapFreeViewArea(container, *withoutOverlap)
    matchViewArea(fullView, freeViewArea)
  }

  @JvmStatic
  fun obtainScreenVisibleDisplayFrame(view: View): Rect {
    view.getLocationOnScreen(pos)
    val viewArea = ly.img.android.pesdk.backend.model.chunk.RectRecycler.obtain(
        pos[0], pos[1],
        pos[0] + view.width, pos[1] + view.height
    )

    val windowFrame = ly.img.android.pesdk.backend.model.chunk.RectRecycler.obtain()
    view.getWindowVisibleDisplayFrame(windowFrame)
    // If the two rects do not overlap, Rect.intersect leaves viewArea as the view's full screen
    // rect.
    viewArea.intersect(windowFrame)

    ly.img.android.pesdk.backend.model.chunk.RectRecycler.recycle(windowFrame)
    return viewArea
  }

  @JvmStatic
  fun getOriginScreenViewY(view: View?): Float {
    if (view != null) {
      view.getLocationOnScreen(pos)
      // Subtracting translationY gives the laid-out position, e.g. a screen y of 300 with
      // translationY 50 returns 250; a null view returns 0.
      return pos[1] - view.translationY
    }
    return 0f
  }

  /**
   * Visits children depth-first, calling block on each child before its descendants; a view that
   * is not a ViewGroup is left alone.
   */
  fun View.eachChild(recursive: Boolean = true, block: (view: View) -> Unit) {
    if (this is ViewGroup) {
      for (childId in 0 until childCount) {
        val child = getChildAt(childId)
        block(child)
        if (recursive) {
          child.eachChild(block = block)
        }
      }
    }
  }
}
