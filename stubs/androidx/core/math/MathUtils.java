/*
 * Stand-in for androidx.core's MathUtils, which no registry here serves; hands on to the served
 * support-library class.
 */
package androidx.core.math;

public final class MathUtils {
    private MathUtils() {}

    public static int clamp(int value, int min, int max) {
        return android.support.v4.math.MathUtils.clamp(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return android.support.v4.math.MathUtils.clamp(value, min, max);
    }

    public static double clamp(double value, double min, double max) {
        return android.support.v4.math.MathUtils.clamp(value, min, max);
    }
}
