package ly.img.android;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The product an editing session belongs to: the photo editor or the video editor.
 */
public enum IMGLYProduct {
    UNKNOWN,
    PESDK,
    VESDK;

    /**
     * The licence check. No licence ships with this project and none may be made, so every
     * feature is refused, for every product.
     */
    public boolean hasFeature(Feature feature) {
        return false;
    }

    /**
     * Whether the preview shows the product's logo: no licence ships to take it away, so always.
     */
    public boolean hasBranding() {
        return true;
    }

    /**
     * Called when an export of this product is done. No licence ships, so there is no licensed
     * use to count, and nothing is recorded.
     */
    public void saveEdit() {
    }

    /**
     * The product of the editor session the context (or a context it wraps) belongs to: that of
     * its {@code getStateHandler()}. UNKNOWN outside a session.
     */
    public static IMGLYProduct getProductOfContext(Context context) {
        for (Context c = context; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
            try {
                Object stateHandler = c.getClass().getMethod("getStateHandler").invoke(c);
                return (IMGLYProduct) stateHandler.getClass().getMethod("getProduct").invoke(stateHandler);
            } catch (ReflectiveOperationException ignored) {
                // not an editor context, try the one it wraps
            }
        }
        return UNKNOWN;
    }
}
