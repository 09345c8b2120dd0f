package ly.img.android.pesdk.backend.model.constant;

import ly.img.android.Feature;
import ly.img.android.IMGLY;

/**
 * Errors the editor raises on a caller's misuse.
 */
public final class ERROR {
    private ERROR() {}

    /**
     * Throws if the licence does not grant the feature the caller asks for.
     */
    public static void throwIfNotAvailableFeature(Feature feature) {
        if (!IMGLY.hasFeature(feature)) {
            throw new IllegalStateException("The feature " + feature + " is not included in your licence");
        }
    }
}
