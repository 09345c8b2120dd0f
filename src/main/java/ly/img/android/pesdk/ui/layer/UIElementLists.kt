package ly.img.android.pesdk.ui.layer

/** Adds the element to [elements] (a group's children) and returns it. */
fun <T : UIElement> T.alsoAddTo(elements: MutableList<in T>): T = also { elements.add(it) }

/** Adds every element of the list to [elements] and returns the list. */
fun <T : UIElement> List<T>.alsoAddTo(elements: MutableList<in T>): List<T> = also { elements.addAll(it) }

/** Sets the first two entries (x, y) of a pivot or point array. */
fun FloatArray.set(x: Float, y: Float) {
    this[0] = x
    this[1] = y
}
