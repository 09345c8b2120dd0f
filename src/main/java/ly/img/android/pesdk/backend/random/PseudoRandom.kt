/*
 * Produces a repeatable integer sequence: each next() call multiplies the seed by
 * SEED_LOW_MULTIPLY modulo MAX, splitting the seed by SEED_DIVIDER so no product overflows Int,
 * and stores the result as the new seed. Every other method draws from next(), so they all advance
 * one shared sequence.
 */
package ly.img.android.pesdk.backend.random

import kotlin.ranges.IntRange

/**
 * A seeded pseudo random number generator
 */
class PseudoRandom(override var seed: Long = System.nanoTime()) : SeedRandom {
    fun nextFloat(): Float {
        return next() / MAX.toFloat()
    }

    fun next(): Int {
        // Only the low 32 bits of the Long seed are used; for seed 1, highPass is 0 and lowPass is
        // 1, so 16807 is returned and stored.
        val seed = seed.toInt()
        val highPass = seed / SEED_DIVIDER
        val lowPass = seed % SEED_DIVIDER

        var nextSeed = SEED_LOW_MULTIPLY * lowPass - SEED_HIGH_MULTIPLY * highPass
        if (nextSeed <= 0) nextSeed += MAX
        if (nextSeed == MAX) nextSeed = MAX - 1

        //catch forbidden N number
        if (nextSeed == -1) nextSeed = MAX - 1

        this.seed = nextSeed.toLong()
        return nextSeed
    }

    fun next(range: Int): Int = next() % range

    fun nextBool(): Boolean = next() % 2 == 0

    fun next(range: IntRange): Int = next(range.start, range.endInclusive)

    fun next(from: Int = 0, to: Int): Int = next(to - from + 1) + from

    fun <T> pickNext(from: Array<T>): T {
        return from[next(from.size)]
    }

    fun <T> pickNext(from: List<T>): T {
        return from[next(from.size)]
    }

    companion object {
        const val SEED_DIVIDER  = 127773
        const val SEED_LOW_MULTIPLY = 16807
        const val SEED_HIGH_MULTIPLY = 2836
        const val MAX = 2147483647
    }
}
