/*
 * Shows an item's name and a thumbnail in a list row. bindData(data) sets the label immediately.
 * It then either sets a static thumbnail source or clears the image. When the item has no static
 * thumbnail, createAsyncData builds a ThumbnailResult and the two-argument bindData applies it.
 * That result holds a drawable for GIF thumbnails in the VESDK product and a density-scaled bitmap
 * otherwise. Clicking contentHolder dispatches selection and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * The DefaultViewHolder of the ImgLy UI dataSourceList, it loads a thumbnail for the item.
 * The root view needs to have an {@link ImageSourceView}
 * with the id {@code image} and a {@link TextView} with the id {@code label}.
 * This two views are optional.
 */
public class DefaultViewHolder
        extends DataSourceListAdapter.DataSourceViewHolder<AbstractItem, DefaultViewHolder.ThumbnailResult>
        implements View.OnClickListener {

    private final TextView textView;
    private final ImageSourceView imageView;
    public final View contentHolder;
    private final Context context;

    /**
     * Construct a DefaultViewHolder for a default option with an image icon
     *
     * @param itemView The root view to bind against
     */
    public DefaultViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.label);
        imageView = (ImageSourceView) itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
        // The context is kept so createAsyncData can find out which product is running.
        context = itemView.getContext();
    }

    @Override
    protected ThumbnailResult createAsyncData(AbstractItem abstractItem) {
        // Returning null here makes the two-argument bindData do nothing. That is the case when
        // there is no image view or when bindData(data) has already set a static thumbnail.
        if (imageView == null || abstractItem.hasStaticThumbnail()) {
            return null;
        }
        ImageSource thumbnailSource = abstractItem.getThumbnailSource();
        // A GIF is kept as a drawable only when the product is VESDK. Other formats, and GIFs in
        // other products, fall through to a bitmap.
        if (thumbnailSource != null && thumbnailSource.getImageFormat() == ImageFileFormat.GIF
                && IMGLYProduct.getProductOfContext(context) == IMGLYProduct.VESDK) {
            return new ThumbnailResult(thumbnailSource.getDrawable());
        } else {
            // The requested size is 64 density-independent units. For example, uiDensity 1.5 gives
            // Math.round(96.0) = 96 pixels.
            return new ThumbnailResult(abstractItem.getThumbnailBitmap(Math.round(64 * uiDensity)));
        }
    }

    @Override
    protected void bindData(AbstractItem data) {
        itemView.setContentDescription(data.getName());
        if (textView != null) {
            textView.setText(data.getName());
        }
        if (imageView != null) {
            if (data.hasStaticThumbnail()) {
                imageView.setImageSource(data.getThumbnailSource());
            } else {
                // Clears any previous bitmap, so no earlier thumbnail stays visible while the
                // thumbnail result is pending.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(AbstractItem data, ThumbnailResult thumbnailResult) {
        if (imageView != null && thumbnailResult != null) {
            // A bitmap takes priority over a drawable. If the bitmap is null and no drawable was
            // set, setImageDrawable receives null.
            if (thumbnailResult.bitmap != null) {
                imageView.setImageBitmap(thumbnailResult.bitmap);
            } else {
                imageView.setImageDrawable(thumbnailResult.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    /**
     * Each constructor sets exactly one field, so a result carries either a bitmap or a drawable
     * and the other field stays null.
     */
    protected static class ThumbnailResult {
        private Bitmap bitmap;
        private Drawable drawable;

        ThumbnailResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        ThumbnailResult(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
