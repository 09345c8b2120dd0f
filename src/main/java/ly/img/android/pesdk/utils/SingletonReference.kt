package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * Holds one value, made by [initializer] on first use and made again after [destroy]. [destroyer]
 * is what [destroy] does to the value unless it is given another block.
 */
class SingletonReference<T>(
    private val destroyer: ((T) -> Unit)? = null,
    private val initializer: () -> T
) {
    private var value_: T? = null
    private var exists = false

    val value: T
        @Synchronized get() {
            if (!exists) {
                value_ = initializer()
                exists = true
            }
            @Suppress("UNCHECKED_CAST")
            return value_ as T
        }

    @Synchronized
    fun exists() = exists

    /** The value if it was made, else null; never makes it. */
    @Synchronized
    fun getIfExists(): T? = if (exists) value_ else null

    /** Drops the value after running [block] on it; returns it, or null if there was none. */
    @Synchronized
    fun destroy(block: ((T) -> Unit)? = destroyer): T? {
        if (!exists) return null
        @Suppress("UNCHECKED_CAST")
        val old = value_ as T
        value_ = null
        exists = false
        block?.invoke(old)
        return old
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value
}
