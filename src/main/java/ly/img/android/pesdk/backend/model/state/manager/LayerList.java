package ly.img.android.pesdk.backend.model.state.manager;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The layers of a {@link LayerListSettings}, ordered back to front.
 */
public class LayerList extends ArrayList<LayerListSettings.LayerSettings> {

    public LayerList(LayerListSettings layerListSettings) {
        super();
    }

    /**
     * @return the index of the front layer, -1 if there is none
     */
    public int topLayerIndex() {
        return size() - 1;
    }
}
