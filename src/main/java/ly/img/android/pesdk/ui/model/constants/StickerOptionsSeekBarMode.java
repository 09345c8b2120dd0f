package ly.img.android.pesdk.ui.model.constants;

/**
 * What the seek slider of the sticker options edits, with the slider's range.
 */
public enum StickerOptionsSeekBarMode {
    NONE(0f, 1f),
    CONTRAST(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    SATURATION(-1f, 1f),
    OPACITY(0f, 1f);

    public final float min;
    public final float max;

    StickerOptionsSeekBarMode(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
