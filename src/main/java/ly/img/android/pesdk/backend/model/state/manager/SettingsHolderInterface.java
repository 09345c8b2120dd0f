package ly.img.android.pesdk.backend.model.state.manager;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;

/**
 * Holds the settings models of a session: a {@link SettingsList} before the editor starts, the
 * {@link StateHandler} while it runs.
 */
public interface SettingsHolderInterface {
    IMGLYProduct getProduct();

    boolean hasFeature(Feature feature);

    <StateClass extends Settings<?>> StateClass getSettingsModel(Class<StateClass> settingsRequired);
}
