/*
 * Binds a filter entry to a list cell. The label and content description get the filter name, the
 * preview draws with the filter found in AssetConfig's filter map, and the intensity label follows
 * FilterSettings. The resolved filter is kept in a field because onValueChanged needs it to decide
 * whether the intensity label shows, and both bindData and setSelectedState call it. Both read the
 * current FilterSettings through the state handler, so a state handler must be present when the
 * cell is bound or its selection changes.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.filter.R;
import ly.img.android.pesdk.ui.panels.FilterPreviewView;
import ly.img.android.pesdk.ui.panels.item.FilterItem;

/**
 * Shows a filter: the preview image drawn through it, its name and, while selected, the filter's
 * intensity in percent.
 */
public class ImageFilterViewHolder extends DataSourceListAdapter.DataSourceViewHolder<FilterItem, Void> implements View.OnClickListener {

    private final TextView textView;
    private final TextView intensityView;
    private final FilterPreviewView previewView;
    public final View contentHolder;
    /**
     * Filter resolved in the last bindData. It is null when the item's entry was not found in the
     * asset map, which keeps the intensity label hidden.
     */
    private FilterAsset filter;

    public ImageFilterViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.label);
        intensityView = (TextView) itemView.findViewById(R.id.intensity);
        previewView = (FilterPreviewView) itemView.findViewById(R.id.filterPreview);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(FilterItem data) {
        itemView.setContentDescription(data.getName());
        textView.setText(data.getName());
        filter = data.getData(getStateHandler().getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class));
        // An entry with no asset still gets a preview, drawn with the FilterAsset.NONE_FILER
        // constant instead of null.
        previewView.setFilter(filter != null ? filter : FilterAsset.NONE_FILER);
        // Runs after the filter field is set, since the visibility test reads it.
        onValueChanged(getStateHandler().getSettingsModel(FilterSettings.class));
    }

    /**
     * Shows the intensity on the selected item when its filter has one.
     */
    protected void onValueChanged(FilterSettings settings) {
        boolean show = contentHolder.isSelected() && filter != null && filter.hasIntensityConfig();
        intensityView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The text is updated even while the label is hidden; an intensity of 0.756 shows as
        // "76%".
        intensityView.setText(Math.round(settings.getIntensity() * 100) + "%");
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
        // Whether the intensity shows depends on the new selected state, so it is recomputed here.
        onValueChanged(getStateHandler().getSettingsModel(FilterSettings.class));
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
