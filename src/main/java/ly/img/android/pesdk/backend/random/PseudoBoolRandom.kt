/*
 * Wraps a PseudoRandom as a boolean source whose seed property reads and writes that generator's
 * seed.
 */
package ly.img.android.pesdk.backend.random

/**
 * Gives seeded random booleans.
 */
class PseudoBoolRandom : SeedRandom {
    private val random = PseudoRandom()

    override var seed: Long
        get() = random.seed
        set(value) {
            random.seed = value
        }

    fun get(): Boolean = random.nextBool()
}
