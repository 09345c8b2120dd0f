/*
 * Builds two horizontal lists on attach. The first is the aspect list from UiConfigAspect, whose
 * clicks set or reset the aspect in TransformSettings; the second is a quick list with one flip
 * option. TransformSettings is in edit mode from onAttached until onBeforeDetach. onAspectChanged
 * and updateUi are public so outside code can keep the aspect list in step with the settings; both
 * do nothing before the adapter exists. Only TransformSettings is returned as history settings.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.transform.R;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The transform tool: lists the crop aspects (with the reset entry and the masks) and a flip
 * option; a choice goes to {@link TransformSettings}. The crop rect itself is dragged on the
 * TransformUILayer.
 */
public class TransformToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<CropAspectItem> {
    public static final String TOOL_ID = "imgly_tool_transform";

    /**
     * Id of the flip entry in the quick option list, compared in its click handler.
     */
    public static final int OPTION_FLIP_H = 0;

    private static final int LAYOUT = R.layout.imgly_panel_tool_transform;

    private final TransformSettings transformSettings;
    /**
     * Source of the CropAspectAsset map that onItemClick resolves item ids against.
     */
    private final AssetConfig assetConfig;
    /**
     * Holds the aspect entries; the same list backs the adapter and is walked by onAspectChanged.
     */
    private final UiConfigAspect uiConfig;
    /**
     * Null until onAttached; onAspectChanged and updateUi check for that.
     */
    private DataSourceListAdapter listAdapter;

    public TransformToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        transformSettings = stateHandler.getStateModel(TransformSettings.class);
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigAspect.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    public Feature feature() {
        return Feature.TRANSFORM;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        // Set before the lists are built and cleared again in onBeforeDetach.
        transformSettings.setInEditMode(true);
        HorizontalListView listView = panelView.findViewById(R.id.optionList);
        listAdapter = new DataSourceListAdapter();
        listAdapter.setData(uiConfig.getAspectList());
        listAdapter.setOnItemClickListener(this);
        // The adapter is built and filled even if the layout has no optionList, so onAspectChanged
        // still has an adapter to work on.
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
        // Marks the entry of the aspect already set, so the list opens on the current state.
        onAspectChanged();

        HorizontalListView quickListView = panelView.findViewById(R.id.quickOptionList);
        // Layouts without quickOptionList get no flip option.
        if (quickListView != null) {
            ArrayList<OptionItem> quickOptions = new ArrayList<>();
            quickOptions.add(new OptionItem(OPTION_FLIP_H, R.string.pesdk_transform_button_flipH,
                    ImageSource.create(R.drawable.imgly_icon_horizontal_flip)));
            DataSourceListAdapter quickAdapter = new DataSourceListAdapter();
            quickAdapter.setData(quickOptions);
            // The cast fixes the listener type for the lambda; any id other than OPTION_FLIP_H is
            // ignored.
            quickAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<OptionItem>) item -> {
                if (item.getId() == OPTION_FLIP_H) {
                    transformSettings.flipHorizontal();
                }
            });
            quickListView.setAdapter(quickAdapter);
        }
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        // Leaves edit mode before the base class detaches, also when changes are reverted.
        transformSettings.setInEditMode(false);
        return super.onBeforeDetach(panelView, revertChanges);
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{TransformSettings.class};
    }

    @Override
    public void onItemClick(CropAspectItem item) {
        // The reset entry has no asset of its own; it resets all transform settings and skips the
        // lookup.
        if (item instanceof CropResetItem) {
            transformSettings.resetAll();
            return;
        }
        // getData resolves the item's id in the asset map; an id with no asset gives null, and the
        // click is then ignored.
        CropAspectAsset asset = item.getData(assetConfig.getAssetMap(CropAspectAsset.class));
        if (asset != null) {
            transformSettings.setAspect(asset);
        }
    }

    /**
     * Selects the list entry of the current aspect; a toggle entry is turned to it first.
     */
    public void onAspectChanged() {
        if (listAdapter == null) {
            return;
        }
        String id = transformSettings.getAspectConfig().getId();
        // A toggle entry that covers the id is matched first and switched to it; otherwise an
        // entry with the same id is selected. If nothing matches, the selection is left as it was.
        for (CropAspectItem item : uiConfig.getAspectList()) {
            if (item instanceof ToggleAspectItem && ((ToggleAspectItem) item).includesId(id)) {
                ((ToggleAspectItem) item).setById(id);
                // The toggle's shown state has changed, so its row is redrawn before it is
                // selected.
                listAdapter.invalidateItem(item);
                listAdapter.setSelection(item);
                return;
            }
            if (id.equals(item.getId())) {
                listAdapter.setSelection(item);
                return;
            }
        }
    }

    /**
     * Called when the image is flipped; redraws the entries.
     */
    public void updateUi() {
        if (listAdapter != null) {
            // Rebinds every entry, not just the selected one.
            listAdapter.notifyDataSetChanged();
        }
    }
}
