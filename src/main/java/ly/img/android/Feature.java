package ly.img.android;

/**
 * The editor features a licence can grant. No licence ships, so none is granted
 * ({@link IMGLYProduct#hasFeature(Feature)}).
 */
public enum Feature {
    ADJUSTMENTS,
    BRUSH,
    CAMERA,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    TRANSFORM,
    TRIM
}
