package ly.img.android;

import android.graphics.Bitmap;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * The photo editor's entry to the app context and the licence check; see {@link IMGLY}.
 */
public class PESDK extends IMGLY {

    /**
     * The texture the watermark layer draws over the area {@code rect} at the offset (x, y). No
     * watermark artwork ships with the project, so the bitmap is handed back as it is.
     */
    public static Bitmap checkFitting(Bitmap bitmap, MultiRect rect, float x, float y) {
        return bitmap;
    }
}
