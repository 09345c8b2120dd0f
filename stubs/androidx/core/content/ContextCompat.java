/*
 * Stand-in for androidx.core's ContextCompat, which no registry here serves; hands on to the
 * served support-library class.
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
    private ContextCompat() {}

    public static void startForegroundService(Context context, Intent intent) {
        android.support.v4.content.ContextCompat.startForegroundService(context, intent);
    }
}
