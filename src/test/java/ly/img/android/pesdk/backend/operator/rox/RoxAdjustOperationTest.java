package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.ColorMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;
import ly.img.android.pesdk.utils.ColorMatrixUtils;

/**
 * The adjustment operation draws through GlProgramAdjust with the uniforms of its model, behind
 * the licence check (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformGLES20.class)
public class RoxAdjustOperationTest {

    private StateHandler stateHandler;
    private RoxAdjustOperation operation;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        UniformGLES20.clear();
        stateHandler = new StateHandler(new SettingsList());
        operation = new RoxAdjustOperation();
        UniformGLES20.chain(stateHandler, operation);
    }

    private void render() {
        Request request = Request.Companion.obtain();
        request.setIsPreviewMode(true);
        operation.render(request).recycle();
        request.recycle();
    }

    @Test
    public void boundSettingsWithoutLicenceDrawTheNeutralAdjustment() {
        stateHandler.getSettingsModel(ColorAdjustmentSettings.class).setGamma(2f);
        render();
        assertArrayEquals(new float[]{1f}, UniformGLES20.uniform("u_gamma"), 0f);
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
                UniformGLES20.uniform("u_colorMatrix"), 1e-6f);
    }

    @Test
    public void theModelsValuesReachTheUniformsAndTheColorMatrix() throws Exception {
        ColorAdjustmentSettings settings = new ColorAdjustmentSettings();
        settings.setSaturation(-1f);
        settings.setBrightness(0.2f);
        settings.setShadow(0.3f);
        settings.setTemperature(-0.4f);
        UniformGLES20.useModel(operation, "adjustmentSettings", settings);
        render();

        assertArrayEquals(new float[]{0.3f}, UniformGLES20.uniform("u_shadows"), 0f);
        assertArrayEquals(new float[]{-0.4f}, UniformGLES20.uniform("u_temperature"), 0f);
        // Brightness is an offset of 0.2 on each colour channel (in the shader's 0..1 range).
        assertArrayEquals(new float[]{0.2f, 0.2f, 0.2f, 0f}, UniformGLES20.uniform("u_colorOffset"), 1e-6f);
        // Each row of the Android matrix (the weights of one output channel) is handed on as a
        // column: grey from saturation -1 weighs red, green and blue alike in every channel.
        float[] grey = ColorMatrixUtils.generateSaturationMatrix(-1f).getArray();
        float[] matrix = UniformGLES20.uniform("u_colorMatrix");
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                assertEquals(grey[row * 5 + col], matrix[row * 4 + col], 1e-6f);
            }
        }
    }
}
