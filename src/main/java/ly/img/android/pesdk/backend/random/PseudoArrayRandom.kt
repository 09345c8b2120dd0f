package ly.img.android.pesdk.backend.random

/**
 * Picks seeded random items of the array that [array] returns; the array is read on each pick.
 */
class PseudoArrayRandom<T>(private val array: () -> Array<T>) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): T = random.pickNext(array())
}
