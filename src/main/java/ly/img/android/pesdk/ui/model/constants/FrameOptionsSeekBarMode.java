package ly.img.android.pesdk.ui.model.constants;

/**
 * What the seek slider of the frame options edits, with the slider's range.
 */
public enum FrameOptionsSeekBarMode {
    NONE(0f, 1f),
    WIDTH(0f, 1f),
    OPACITY(0f, 1f);

    public final float min;
    public final float max;

    FrameOptionsSeekBarMode(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
