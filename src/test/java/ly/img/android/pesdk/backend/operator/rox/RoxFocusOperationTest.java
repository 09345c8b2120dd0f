/*
 * Gives the session a real 400x200 image before testing the focus operation. Setup writes a blank
 * PNG to a temporary file, points the load settings at it, reads its source info and sets a
 * matching preview rect, so the operation works on an image of known size. A chained 4x4 source
 * then feeds the operation. With the bound settings the radial mode is not applied and the source
 * texture comes back; with an unbound model the radial program draws, and its blur radius is
 * checked against the image size.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.IMGLY;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The focus operation on a 400x200 image, behind the licence check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformGLES20.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoxFocusOperationTest {

    /**
     * Holds the PNG; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StateHandler stateHandler;
    private UniformGLES20.Source source;
    private RoxFocusOperation operation;

    @Before
    public void setUp() throws Exception {
        IMGLY.init(RuntimeEnvironment.getApplication());
        UniformGLES20.clear();
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Native graphics mode makes compress write actual PNG data into the file.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo));
        stateHandler = new StateHandler(settingsList);
        LoadState loadState = stateHandler.getStateModel(LoadState.class);
        loadState.loadSourceInfo();
        // Sets a 400x200 preview and recomputes the image rect from the load state, so both match
        // the file's size.
        stateHandler.getStateModel(EditorShowState.class).setPreviewSize(0, 0, 400, 200).invalidateImageRect(loadState);
        operation = new RoxFocusOperation();
        source = UniformGLES20.chain(stateHandler, operation);
    }

    private GlTexture render() {
        return UniformGLES20.render(operation, 400, 200);
    }

    @Test
    public void boundSettingsWithoutLicenceHandTheSourceOnUnblurred() {
        stateHandler.getSettingsModel(FocusSettings.class).setFocusMode(FocusSettings.MODE.RADIAL);
        GlTexture result = render();
        // The same texture comes back, so the radial mode set on the bound settings did not change
        // the image.
        assertSame(source.texture, result);
    }

    @Test
    public void aRadialFocusBlursThroughTheRadialProgramWithTheModelsIntensity() throws Exception {
        FocusSettings settings = new FocusSettings();
        settings.setFocusMode(FocusSettings.MODE.RADIAL);
        settings.setIntensity(0.5f);
        UniformGLES20.useModel(operation, "focusSettings", settings);

        GlTexture result = render();
        assertNotSame(source.texture, result);
        // 1 + intensity * (shorter side / 20) = 1 + 0.5 * 10.
        assertArrayEquals(new float[]{6f}, UniformGLES20.uniform("u_blurRadius"), 1e-4f);
        // Only its presence is checked: the radial program writes u_gradientSize, whatever its
        // value.
        assertNotNull(UniformGLES20.uniform("u_gradientSize"));
    }
}
