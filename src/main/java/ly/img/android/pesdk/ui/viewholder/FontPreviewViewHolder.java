/*
 * Shows a font's name together with sample text rendered in that font. The font is resolved from
 * the FontAsset map of AssetConfig. bindData(data) applies the typeface right away only for local
 * assets. createAsyncData loads the typeface, and the two-argument bindData applies it afterwards.
 * A click dispatches the item click before the selection.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem;
import ly.img.android.pesdk.ui.text.R;

/**
 * The FontPreviewViewHolder of the ImgLy UI dataSourceList, it can load a typeface to show an text example
 */
public class FontPreviewViewHolder extends DataSourceListAdapter.DataSourceViewHolder<FontPreviewItem, Typeface> implements View.OnClickListener {

    /**
     * textView shows the sample text and labelView shows the font name. Like contentHolder, both
     * are used without null checks, so the layout must contain R.id.text, R.id.label and
     * R.id.contentHolder.
     */
    private final TextView textView;
    private final TextView labelView;
    private final View contentHolder;
    private AssetConfig assetConfig;

    /**
     * @param itemView The root view to bind against
     */
    public FontPreviewViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.text);
        labelView = (TextView) itemView.findViewById(R.id.label);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
        // stateHandler is inherited from the base view holder. The settings model is read once per
        // holder.
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    }

    @Override
    protected Typeface createAsyncData(FontPreviewItem data) {
        FontAsset font = data.getData(assetConfig.getAssetMap(FontAsset.class));
        return font.getTypeface();
    }

    @Override
    protected void bindData(final FontPreviewItem data) {
        FontAsset fontAsset = data.getData(assetConfig.getAssetMap(FontAsset.class));
        // For non-local fonts the text view's current typeface is left unchanged here. The loaded
        // typeface arrives later through the two-argument bindData.
        if (fontAsset.isLocalAsset()) {
            textView.setTypeface(fontAsset.getTypeface());
        }
        // The preview text comes from a static field of FontAsset, so every row shows the same
        // sample text.
        textView.setText(FontAsset.currentPreviewText);
        labelView.setText(data.getName());
    }

    @Override
    protected void bindData(FontPreviewItem data, Typeface typeface) {
        // The base class handling runs first, and then the loaded typeface is applied to the
        // sample text.
        super.bindData(data, typeface);
        textView.setTypeface(typeface);
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    @Override
    public void onClick(View v) {
        // The order is the reverse of BlendModeViewHolder and DefaultViewHolder: the click is
        // reported before selection is dispatched.
        dispatchOnItemClick();
        dispatchSelection();
    }
}
