/*
 * An image view that keeps the ImageSource it was given and shows that source's drawable.
 * getImageSource returns the stored source. setImageSource with null clears both the stored source
 * and the shown image, so the view and its getter stay in step.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An image view that shows an {@link ImageSource}.
 */
public class ImageSourceView extends ImageView {
    private ImageSource imageSource = null;

    public ImageSourceView(Context context) {
        this(context, null);
    }

    public ImageSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
        setImageDrawable(imageSource != null ? imageSource.getDrawable() : null);
    }
}
