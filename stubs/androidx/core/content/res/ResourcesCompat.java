/*
 * Stand-in for androidx.core's ResourcesCompat, which no registry here serves; hands on to the
 * served support-library class.
 */
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {
    private ResourcesCompat() {}

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return android.support.v4.content.res.ResourcesCompat.getColor(res, id, theme);
    }
}
