/*
 * Binds a crop aspect entry to a list cell, reading names and aspect assets from the asset map
 * held by the state handler's AssetConfig. The name is resolved against that map when there is
 * one, otherwise from the item alone. The aspect view receives a single ratio taken from the
 * resolved asset. For toggle entries, onClick may step the item to its next aspect before the
 * usual selection and click dispatch.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.transform.R;
import ly.img.android.pesdk.ui.view.CropAspectView;

/**
 * Shows a crop aspect: its shape and its name. A click on a toggle item moves to its next aspect.
 */
public class CropViewHolder extends DataSourceListAdapter.DataSourceViewHolder<CropAspectItem, Void> implements View.OnClickListener {
    private final TextView textView;
    private final CropAspectView aspectView;
    public final View contentHolder;

    public CropViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        aspectView = itemView.findViewById(R.id.aspectView);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
    }

    @Override
    protected void bindData(CropAspectItem data) {
        // Without a state handler there is no asset map, so the name falls back to the item's own
        // and the asset lookup is given null.
        ConfigMap<CropAspectAsset> aspects = stateHandler != null
                ? stateHandler.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class)
                : null;
        String name = aspects != null ? data.getName(aspects) : data.getName();
        itemView.setContentDescription(name);
        if (textView != null) {
            textView.setText(name);
        }
        CropAspectAsset asset = data.getData(aspects);
        if (aspectView != null && asset != null) {
            // A free crop has no fixed ratio, so its shape is drawn as a square with ratio 1; any
            // other asset supplies its own ratio.
            aspectView.setAspect(asset.isFreeCrop() ? 1f : asset.getAspect().floatValue());
        }
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        CropAspectItem item = getData();
        // The selected state is read before dispatchSelection, so the first tap on a toggle entry
        // only selects it. Only a tap on the already selected entry advances it to the next
        // aspect.
        if (item instanceof ToggleAspectItem && contentHolder.isSelected()) {
            ((ToggleAspectItem) item).next();
            // Invalidation is dispatched after next(), so the changed aspect can be shown in the
            // list.
            dispatchInvalidate();
        }
        dispatchSelection();
        dispatchOnItemClick();
    }
}
