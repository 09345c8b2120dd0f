package ly.img.android.pesdk.backend.model.constant;

/**
 * How an overlay is blended onto the image. Parcels store the ordinal, so the order is fixed.
 */
public enum BlendMode {
    NORMAL,
    DARKEN,
    SCREEN,
    OVERLAY,
    LIGHTEN,
    MULTIPLY,
    COLOR_BURN,
    SOFT_LIGHT,
    HARD_LIGHT;

    /**
     * The asset id of this mode, e.g. "imgly_blend_mode_soft_light".
     */
    public String getId() {
        return "imgly_blend_mode_" + name().toLowerCase(java.util.Locale.ROOT);
    }
}
