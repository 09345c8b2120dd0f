package ly.img.android;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context the editor reads its resources and services from. The app sets
 * it once at start with {@link #init(Context)}.
 */
public class IMGLY {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResource() {
        return getAppContext().getResources();
    }

    public static Object getAppSystemService(String name) {
        return getAppContext().getSystemService(name);
    }

    /**
     * The licence check. No licence ships with this project and none may be made, so every
     * feature is refused.
     */
    public static boolean hasFeature(Feature feature) {
        return false;
    }
}
