/*
 * Stand-in for androidx.core's ViewCompat, which no registry here serves; hands on to the served
 * support-library class.
 */
package androidx.core.view;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

public final class ViewCompat {
    private ViewCompat() {}

    public static void setTranslationZ(View view, float translationZ) {
        android.support.v4.view.ViewCompat.setTranslationZ(view, translationZ);
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        return android.support.v4.view.ViewCompat.animate(view);
    }
}
