/*
 * Writes a SettingsList into a Parcel and reads it back, as an editor launch does. It checks that
 * the copy is a new object with the same product, the same settings models, and their values and
 * config assets.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsListParcelTest {

    @Before
    public void setUp() {
        // IMGLY is initialised with the application before any settings list is created.
        IMGLY.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsListComesBackFromParcelWithModelsAndValues() {
        SettingsList settingsList = new SettingsList();
        // 0x80FF0000 is alpha 0x80 over pure red, so the stored floats read back as {1, 0, 0,
        // 128/255}.
        settingsList.getSettingsModel(LayerListSettings.class).setBackgroundRGBColor(0x80FF0000);
        settingsList.getConfig().getAssetMap(ColorAsset.class).add(new ColorAsset(0xFF00FF00));
        // Fetching TrimSettings without changing it still creates the model, so it must survive
        // the trip with its defaults.
        settingsList.getSettingsModel(TrimSettings.class);

        // As EditorBuilder hands it to the activity: through a Parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settingsList, 0);
        // Reading must start from the beginning of the written data.
        parcel.setDataPosition(0);
        SettingsList restored = parcel.readParcelable(SettingsList.class.getClassLoader());
        parcel.recycle();

        assertNotSame(settingsList, restored);
        assertEquals(settingsList.getProduct(), restored.getProduct());
        // Every settings model comes back (runtime states such as HistoryState are not carried).
        Set<Class<?>> settingsClasses = new HashSet<>();
        for (Map.Entry<Class<? extends StateObservable<?>>, StateObservable<?>> entry : settingsList.settingsList.entrySet()) {
            // Only Settings entries are expected back; other state models in the same map are left
            // out of the comparison.
            if (entry.getValue() instanceof Settings) {
                settingsClasses.add(entry.getKey());
            }
        }
        assertEquals(settingsClasses, new HashSet<Class<?>>(restored.settingsList.keySet()));
        LayerListSettings layerList = restored.getSettingsModel(LayerListSettings.class);
        assertNotSame(settingsList.getSettingsModel(LayerListSettings.class), layerList);
        assertArrayEquals(new float[]{1f, 0f, 0f, 128 / 255f}, layerList.getBackgroundColor(), 0.0001f);
        // The asset added by colour is found under an id that spells its RGBA components 0, 255,
        // 0, 255.
        ColorAsset green = restored.getConfig().getAssetById(ColorAsset.class, "color_rgba_0_255_0_255");
        assertNotNull(green);
        assertEquals(0xFF00FF00, green.getColor());
        // -1 is the end time TrimSettings comes back with, untouched since the model was only
        // created.
        assertEquals(-1L, restored.getSettingsModel(TrimSettings.class).getEndTimeInNanoseconds());
    }
}
