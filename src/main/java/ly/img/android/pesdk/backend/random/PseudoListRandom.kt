package ly.img.android.pesdk.backend.random

/**
 * Picks seeded random items of the list that [list] returns; the list is read on each pick.
 */
class PseudoListRandom<T>(private val list: () -> List<T>) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): T = random.pickNext(list())
}
