package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * The FolderViewHolder of the ImgLy UI dataSourceList, it loads a thumbnail for the folder
 * and marks the view as selected while the folder is open.
 * The root view needs to have an {@link ImageSourceView}
 * with the id {@code image} and a {@link TextView} with the id {@code label}.
 * This two views are optional.
 */
public class FolderViewHolder extends DataSourceListAdapter.DataSourceViewHolder<FolderItem, Bitmap> implements View.OnClickListener {

    private final TextView textView;
    private final ImageSourceView imageView;
    public final View contentHolder;

    /**
     * Construct a FolderViewHolder for a folder with an image icon
     *
     * @param itemView The root view to bind against
     */
    public FolderViewHolder(View itemView) {
        super(itemView);

        // Label and image are optional; contentHolder is required.
        textView = (TextView) itemView.findViewById(R.id.label);
        imageView = (ImageSourceView) itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
        // Only this holder here turns on receiveTouches.
        receiveTouches = true;
    }

    @Override
    protected Bitmap createAsyncData(FolderItem abstractItem) {
        // Static thumbnails are set in bindData instead, so no bitmap is built.
        if (abstractItem.hasStaticThumbnail()) {
            return null;
        }
        // Thumbnail edge is 64 scaled by uiDensity, for example 64 * 3 = 192 px.
        return abstractItem.getThumbnailBitmap(Math.round(64 * uiDensity));
    }

    @Override
    protected void bindData(FolderItem data) {
        itemView.setContentDescription(data.getName());
        // Selected state follows whether the folder is open, which is why setSelectedState is
        // empty.
        itemView.setSelected(data.isOpen());
        if (textView != null) {
            textView.setText(data.getName());
        }
        if (imageView != null) {
            if (data.hasStaticThumbnail()) {
                imageView.setAlpha(1);
                imageView.setImageSource(data.getThumbnailSource());
            } else {
                // Hides the previous item's image until the async bitmap arrives and alpha returns
                // to 1.
                imageView.setAlpha(0);
            }
        }
    }

    @Override
    protected void bindData(FolderItem data, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setAlpha(1);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
    }

    @Override
    public void onClick(View v) {
        // Only a click is dispatched; folders never dispatch a selection.
        dispatchOnItemClick();
    }
}
