/*
 * Mirrors the clarity test for sharpness. The bound session settings leave the 4x4 source texture
 * as the result. An unbound model with sharpness 0.4 makes the operation draw a fresh texture and
 * write u_sharpness and u_pixelDimension. The shadow's records are cleared for each test, and the
 * chained source sits in front so that rendering pulls its input from it.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The sharpness adjustment draws through its own program on a 100x50 request, behind the licence
 * check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformGLES20.class)
public class RoxSharpnessOperationTest {

    private StateHandler stateHandler;
    private UniformGLES20.Source source;
    private RoxSharpnessOperation operation;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        UniformGLES20.clear();
        stateHandler = new StateHandler(new SettingsList());
        operation = new RoxSharpnessOperation();
        // chain binds both operations to this session and links the source in front; the returned
        // source holds the texture that a pass-through result must be.
        source = UniformGLES20.chain(stateHandler, operation);
    }

    private GlTexture render() {
        return UniformGLES20.render(operation, 100, 50);
    }

    @Test
    public void boundSettingsWithoutLicenceHandTheSourceOn() {
        stateHandler.getSettingsModel(ColorAdjustmentSettings.class).setSharpness(0.4f);
        GlTexture result = render();
        assertSame(source.texture, result);
    }

    @Test
    public void theModelsSharpnessAndThePixelSizeReachTheProgram() throws Exception {
        ColorAdjustmentSettings settings = new ColorAdjustmentSettings();
        settings.setSharpness(0.4f);
        // Replaces the lazy settings delegate so that the operation reads this model instead of
        // the session's.
        UniformGLES20.useModel(operation, "adjustmentSettings", settings);

        GlTexture result = render();
        assertNotSame(source.texture, result);
        assertArrayEquals(new float[]{0.4f}, UniformGLES20.uniform("u_sharpness"), 0f);
        // Derived from the 100x50 request: 1/100 = 0.01 and 1/50 = 0.02.
        assertArrayEquals(new float[]{0.01f, 0.02f}, UniformGLES20.uniform("u_pixelDimension"), 1e-6f);
    }
}
