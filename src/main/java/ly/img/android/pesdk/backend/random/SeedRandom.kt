package ly.img.android.pesdk.backend.random

/**
 * A random source whose sequence is fixed by its seed: setting the same seed again repeats the
 * same values.
 */
interface SeedRandom {
    var seed: Long
}

/**
 * Adds the receiver to [collection] and returns it, so a value can be made and registered in one
 * expression.
 */
infix fun <T> T.alsoAddTo(collection: MutableCollection<in T>): T = also { collection.add(it) }
