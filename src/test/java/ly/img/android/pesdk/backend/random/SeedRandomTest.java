/*
 * Checks the seeded pseudo-random helpers: the same seed must give the same draws, a range
 * generator must stay within its bounds, and a zero seed must not get stuck on one value.
 */
package ly.img.android.pesdk.backend.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeedRandomTest {

    private static List<Object> draw(long seed) {
        Integer[] items = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        PseudoArrayRandom<Integer> array = new PseudoArrayRandom<>(() -> items);
        PseudoListRandom<Integer> list = new PseudoListRandom<>(() -> Arrays.asList(items));
        PseudoRangeRandom range = new PseudoRangeRandom(() -> new kotlin.ranges.IntRange(0, 100));
        PseudoBoolRandom bool = new PseudoBoolRandom();
        // All four generators get the same seed; the 20 rounds then interleave their draws into
        // one list of 80 values.
        for (SeedRandom random : Arrays.<SeedRandom>asList(array, list, range, bool)) {
            random.setSeed(seed);
        }
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            values.add(array.get());
            values.add(list.get());
            values.add(range.get());
            values.add(bool.get());
        }
        return values;
    }

    @Test
    public void sameSeedRepeatsTheSequence() {
        assertEquals(draw(42), draw(42));
        // A neighbouring seed must change at least one of the 80 values.
        assertNotEquals(draw(42), draw(43));
    }

    @Test
    public void rangeStaysInside() {
        // Kotlin's IntRange includes both ends, so 3, 4 and 5 are all allowed.
        PseudoRangeRandom range = new PseudoRangeRandom(() -> new kotlin.ranges.IntRange(3, 5));
        range.setSeed(7);
        for (int i = 0; i < 200; i++) {
            int value = range.get();
            assertEquals(true, value >= 3 && value <= 5);
        }
    }

    @Test
    public void aZeroSeedDoesNotRepeatOneValue() {
        // Two successive draws from seed 0 must differ.
        PseudoRandom random = new PseudoRandom(0L);
        assertNotEquals(random.next(), random.next());
    }
}
