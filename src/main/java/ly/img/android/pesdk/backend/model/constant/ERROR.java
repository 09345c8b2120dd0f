package ly.img.android.pesdk.backend.model.constant;

import ly.img.android.Feature;

/**
 * Errors the editor raises on a caller's misuse.
 */
public final class ERROR {
    private ERROR() {}

    /**
     * Called when a feature the caller asks for is not granted by the licence.
     */
    public static void throwIfNotAvailableFeature(Feature feature) {
        throw new IllegalStateException("The feature " + feature + " is not included in your licence");
    }
}
