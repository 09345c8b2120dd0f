/*
 * Binds a ColorItem to a compact list cell. The name becomes the content description and the
 * optional label text, and the color tints the optional color view through a color-matrix filter
 * on its hardware layer. Clicks on the content holder dispatch selection first, then the item
 * click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * A compact ViewHolder for a color item.
 */
public class SmallColorViewHolder extends DataSourceListAdapter.DataSourceViewHolder<ColorItem, Void> implements View.OnClickListener {

    private final View itemOptionIcon;
    private final Paint paint = new Paint();
    /**
     * Starts as an identity 4x5 color matrix. Binding rewrites only indices 0, 6, 12 and 18, which
     * are the R, G, B and A scale factors, so every other entry stays as set here.
     */
    private final float[] colorMatrixValues = new float[]{
                    1, .0f, .0f, .0f,
                    .0f, .0f, 1, .0f,
                    .0f, .0f, .0f, .0f,
                    1, .0f, .0f, .0f,
                    .0f, .0f, 1, .0f
            };
    private final TextView textView;
    private final View colorView;
    public final View contentHolder;

    /**
     * The constructor of the SmallColorViewHolder
     *
     * @param itemView the view to display
     */
    public SmallColorViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        colorView = itemView.findViewById(R.id.colorView);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        itemOptionIcon = itemView.findViewById(R.id.itemOptionIcon);

        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(ColorItem item) {
        itemView.setContentDescription(item.getName());

        // The label and color view may be absent from the layout, hence the null checks;
        // contentHolder is used without a check and must exist.
        if (textView != null) {
            textView.setText(item.getName());
        }

        if (colorView != null) {
            ColorAsset colorAsset = item.getData();
            int col = colorAsset.getColor();

            // Each 0–255 channel becomes a 0–1 multiplier. For example, ARGB (255, 255, 128, 0)
            // gives R 1.0, G 0.502, B 0 and A 1.0, so white content in the color view draws as
            // that orange.
            int r = Color.red(col);
            int g = Color.green(col);
            int b = Color.blue(col);
            int a = Color.alpha(col);

            // Scale the diagonal of the identity color matrix by the item color
            colorMatrixValues[0] = r / 255f;
            colorMatrixValues[6] = g / 255f;
            colorMatrixValues[12] = b / 255f;
            colorMatrixValues[18] = a / 255f;
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
            // The filter sits on the layer paint, so it tints everything the color view draws; the
            // same Paint and array are reused on every bind.
            colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    @Override
    public void setSelectedState(boolean selected) {
        if (itemOptionIcon != null) {
            itemOptionIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
