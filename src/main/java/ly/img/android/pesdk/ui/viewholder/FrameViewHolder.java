package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

/**
 * Shows a frame: its thumbnail and its name, as the default view holder does.
 */
public class FrameViewHolder extends DefaultViewHolder {
    public FrameViewHolder(View itemView) {
        super(itemView);
    }
}
