package ly.img.android.pesdk.linker

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * The assets of one type, by id, in the order they were first added. Adding an asset with an id
 * already present replaces the old one in its place.
 */
class ConfigMap<T : AbstractAsset>(type: Class<T>) : Iterable<T> {
    private val items = LinkedHashMap<String, T>()

    @Synchronized
    fun add(item: T): ConfigMap<T> {
        items[item.id] = item
        return this
    }

    @Synchronized
    operator fun get(id: String?): T? = items[id]

    /**
     * Iterates over a copy, so the map may change while a caller walks it.
     */
    @Synchronized
    override fun iterator(): Iterator<T> = ArrayList(items.values).iterator()
}
