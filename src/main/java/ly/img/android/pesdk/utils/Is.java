package ly.img.android.pesdk.utils;

/**
 * Readable comparisons: {@code Is.value(a).equal(b)}. Comparable values (BigDecimal) are equal
 * when compareTo says so, so 1.0 equals 1.00; others use equals. Two nulls are equal.
 */
public final class Is<T> {
    private final T value;

    private Is(T value) {
        this.value = value;
    }

    public static <T> Is<T> value(T value) {
        return new Is<>(value);
    }

    @SuppressWarnings("unchecked")
    public boolean equal(T other) {
        if (value == null || other == null) {
            return value == other;
        }
        if (value instanceof Comparable) {
            return ((Comparable<T>) value).compareTo(other) == 0;
        }
        return value.equals(other);
    }
}
