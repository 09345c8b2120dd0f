package ly.img.android.pesdk.backend.model.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flags of what the preview canvas does with touches: pan, zoom, click, double tap.
 */
public final class CanvasMode {
    public static final int PAN = 1;
    public static final int ZOOM = 2;
    public static final int CLICK = 4;
    public static final int DOUBLE_TAP = 8;

    private CanvasMode() {
    }

    @IntDef(flag = true, value = {PAN, ZOOM, CLICK, DOUBLE_TAP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }
}
