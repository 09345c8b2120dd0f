package ly.img.android.pesdk.backend.random

/**
 * Gives seeded random numbers in the range that [range] returns, both ends included.
 */
class PseudoRangeRandom(private val range: () -> IntRange) : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): Int = random.next(range())
}
