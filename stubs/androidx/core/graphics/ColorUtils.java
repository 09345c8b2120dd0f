/*
 * Stand-in for androidx.core's ColorUtils, which no registry here serves; hands on to the served
 * support-library class.
 */
package androidx.core.graphics;

public final class ColorUtils {
    private ColorUtils() {}

    public static double calculateLuminance(int color) {
        return android.support.v4.graphics.ColorUtils.calculateLuminance(color);
    }
}
