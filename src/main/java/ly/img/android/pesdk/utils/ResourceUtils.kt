package ly.img.android.pesdk.utils

import android.util.Log
import ly.img.android.PESDK

object ResourceUtils {

    /**
     * Reads the classes named by the array resource [arrayRes]: each item is a fully qualified class
     * name, or a reference to another such array, whose classes are taken in its place. Names of
     * classes that are missing or not of [type] are logged and left out.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(arrayRes: Int, type: Class<T>): Array<Class<out T>> {
        val result = ArrayList<Class<out T>>()
        load(arrayRes, type, result)
        @Suppress("UNCHECKED_CAST")
        return (java.lang.reflect.Array.newInstance(Class::class.java, result.size) as Array<Class<out T>>).also {
            result.toArray(it)
        }
    }

    private fun <T> load(arrayRes: Int, type: Class<T>, result: MutableList<Class<out T>>) {
        val resources = PESDK.getAppResource()
        val array = resources.obtainTypedArray(arrayRes)
        try {
            for (i in 0 until array.length()) {
                val reference = array.getResourceId(i, 0)
                if (reference != 0 && resources.getResourceTypeName(reference) == "array") {
                    load(reference, type, result)
                    continue
                }
                val name = array.getString(i) ?: continue
                try {
                    result.add(Class.forName(name).asSubclass(type))
                } catch (e: ClassNotFoundException) {
                    Log.w("ResourceUtils", "Class $name not found")
                } catch (e: ClassCastException) {
                    Log.w("ResourceUtils", "Class $name is no ${type.name}")
                }
            }
        } finally {
            array.recycle()
        }
    }
}
