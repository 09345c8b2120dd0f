/*
 * Runs the filter operation against a chained 4x4 source and reads back what the recording GLES20
 * shadow saw. One test checks where the filter sits in the editor's operation stack. The others
 * render a preview request, compare the result with the source texture, and read the uniforms to
 * tell which program drew: LUT sets tile count, texture resolution and intensity; duotone sets
 * light and dark colours; hatch sets u_delta but no intensity.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAssetHatch;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.filter.R;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;

/**
 * The filter operation in the operator stack, behind the licence check (refused throughout): the
 * session's bound FilterSettings keep the none filter, and an unbound model drives the programs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformGLES20.class)
public class RoxFilterOperationTest {

    private StateHandler stateHandler;
    private UniformGLES20.Source source;
    private RoxFilterOperation operation;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        UniformGLES20.clear();
        stateHandler = new StateHandler(new SettingsList());
        operation = new RoxFilterOperation();
        source = UniformGLES20.chain(stateHandler, operation);
    }

    /**
     * Unlike the shared render helper, this request carries no region; none of the uniforms
     * asserted in this file depends on size.
     */
    private GlTexture render() {
        Request request = Request.Companion.obtain();
        request.setIsPreviewMode(true);
        GlTexture texture = operation.render(request).asSourceResult().asGlTexture();
        request.recycle();
        return texture;
    }

    @Test
    public void theToolOperationsSitInThePreviewStackAfterTheLoader() {
        // indexOf gives -1 for a class that is not in the stack, and every such case fails the
        // chain of comparisons below, so the assertion also proves that all five classes are
        // present.
        List<Class<? extends RoxOperation>> stack =
                Arrays.asList(stateHandler.getStateModel(EditorShowState.class).getRoxOperationClasses());
        // Loader, crop mask, filter, adjustments, focus: each after the one before.
        int load = stack.indexOf(RoxLoadOperation.class);
        int cropMask = stack.indexOf(RoxCropMaskOperation.class);
        int filter = stack.indexOf(RoxFilterOperation.class);
        int adjust = stack.indexOf(RoxAdjustOperation.class);
        int focus = stack.indexOf(RoxFocusOperation.class);
        assertTrue(load >= 0 && load < cropMask && cropMask < filter && filter < adjust && adjust < focus);
    }

    @Test
    public void boundSettingsWithoutLicenceHandTheSourceOnUnfiltered() {
        stateHandler.getSettingsModel(FilterSettings.class).setFilter(new FilterAssetHatch("hatch"));
        GlTexture result = render();
        assertSame(source.texture, result);
        // No program was used at all, so the hatch filter on the bound settings never reached any
        // drawing.
        assertTrue(UniformGLES20.usedPrograms.isEmpty());
    }

    @Test
    public void aLutFilterDrawsThroughTheLutProgramWithItsTilesAndTheModelsIntensity() throws Exception {
        FilterSettings settings = new FilterSettings();
        // Two of the values given here, 8 and 512, come back as u_hTileCount and u_texRes.
        settings.setFilter(new LutColorFilterAsset("lut",
                ImageSource.create(R.drawable.imgly_filter_preview_photo), 8, 8, 512));
        settings.setIntensity(0.75f);
        UniformGLES20.useModel(operation, "filterSettings", settings);

        GlTexture result = render();
        assertNotSame(source.texture, result);
        assertArrayEquals(new float[]{8f}, UniformGLES20.uniform("u_hTileCount"), 0f);
        assertArrayEquals(new float[]{512f}, UniformGLES20.uniform("u_texRes"), 0f);
        assertArrayEquals(new float[]{0.75f}, UniformGLES20.uniform("u_intensity"), 0f);
    }

    @Test
    public void aDuotoneFilterDrawsThroughTheDuotoneProgramWithTheModelsColoursAndIntensity() throws Exception {
        FilterSettings settings = new FilterSettings();
        settings.setFilter(new DuotoneFilterAsset("duo", Color.WHITE, Color.BLACK));
        settings.setIntensity(0.75f);
        UniformGLES20.useModel(operation, "filterSettings", settings);

        GlTexture result = render();
        assertNotSame(source.texture, result);
        // The duotone program receives 0.5 for the model's 0.75, so the intensity is converted on
        // the way rather than copied as in the LUT case.
        assertArrayEquals(new float[]{0.5f}, UniformGLES20.uniform("u_intensity"), 1e-6f);
        // Colour ints arrive as RGBA in the range 0 to 1: white is all ones, and black keeps only
        // its alpha of 1.
        assertArrayEquals(new float[]{1f, 1f, 1f, 1f}, UniformGLES20.uniform("u_light"), 0f);
        assertArrayEquals(new float[]{0f, 0f, 0f, 1f}, UniformGLES20.uniform("u_dark"), 0f);
        // No u_delta was written, while the hatch test below shows that the hatch path does set
        // it.
        assertNull(UniformGLES20.uniform("u_delta"));
    }

    @Test
    public void theHatchFilterDrawsThroughTheHatchProgramWithoutTheIntensity() throws Exception {
        FilterSettings settings = new FilterSettings();
        settings.setFilter(new FilterAssetHatch("hatch"));
        UniformGLES20.useModel(operation, "filterSettings", settings);

        GlTexture result = render();
        assertNotSame(source.texture, result);
        // The test uses containsKey rather than a value: it checks only that the hatch path wrote
        // u_delta, whatever its value.
        assertTrue(UniformGLES20.values.containsKey("u_delta"));
        // Recorded values are cleared in setUp, so null here means nothing in this render set
        // u_intensity.
        assertNull(UniformGLES20.uniform("u_intensity"));
    }
}
