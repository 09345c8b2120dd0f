/*
 * Draws the overlay layer into one export chunk and checks the uniforms it sets, and also checks
 * the blend-mode branches of the layer draw fragment shader, read from the source tree. png and
 * exportChunk are shared helpers that the other layer tests call: png writes a blank PNG to a temp
 * file and wraps it as an ImageSource, and exportChunk builds a request for a 100x100 region
 * outside preview mode.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;

/**
 * The overlay layer draws with unbound overlay settings (they keep their values; the licence is not
 * asked), through the layer draw program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class OverlayGlLayerTest {

  private StateHandler stateHandler;

  @Before
  public void setUp() {
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
    stateHandler = new StateHandler(new SettingsList());
  }

  static ImageSource png(int width, int height) throws IOException {
    File file = File.createTempFile("image", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // A new ARGB_8888 bitmap is fully transparent, and PNG is lossless, so the quality value of
      // 100 has no effect.
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return ImageSource.create(Uri.fromFile(file));
  }

  static Request exportChunk() {
    Request request = Request.Companion.obtain();
    // A 100x100 region at the origin of the image.
    request.setRegion(0, 0, 100, 100);
    request.setIsPreviewMode(false);
    return request;
  }

  @Test
  public void drawsTheOverlayWithItsIntensityAndBlendMode() throws IOException {
    OverlaySettings settings = new OverlaySettings();
    settings.setOverlayAsset(new OverlayAsset("paper", png(20, 10), BlendMode.MULTIPLY, 1f));
    // SCREEN overrides the asset's own MULTIPLY, and the uniform checked below must show SCREEN.
    settings.setBlendMode(BlendMode.SCREEN);
    settings.setIntensity(0.25f);
    OverlayGlLayer layer = new OverlayGlLayer(stateHandler, settings);

    // With an overlay asset set, the layer asks for a backdrop; with none it does not, as
    // drawsNothingWithoutAnOverlay checks.
    assertTrue(layer.needBackdrop());
    // A null backdrop is accepted, and the draw still succeeds.
    assertTrue(layer.glDrawLayer(exportChunk(), null));

    assertEquals(1, UniformsGLES20.draws);
    // The intensity reaches the shader as u_alpha.
    assertEquals(0.25f, UniformsGLES20.uniforms.get("u_alpha")[0], 0f);
    // The shader receives the blend mode as its enum ordinal.
    assertEquals(BlendMode.SCREEN.ordinal(), UniformsGLES20.uniforms.get("u_blendmode")[0], 0f);
  }

  @Test
  public void eachBlendModeReachesItsOwnShaderBranch() throws IOException {
    Map<Integer, String> branches = new HashMap<>();
    // Each match pairs a branch's number with the expression it returns; for example, a line
    // holding u_blendmode == 2) return b * l; maps 2 to b * l. The path is relative, so the test
    // has to run from the module directory.
    Matcher branch = Pattern.compile("u_blendmode == (\\d+)\\) return (.*);").matcher(new String(
        Files.readAllBytes(Paths.get("src/main/res/raw/fragment_shader_layer_draw.glsl"))));
    while (branch.find()) branches.put(Integer.valueOf(branch.group(1)), branch.group(2));
    // Expected formulas, written with the shader's own variable names b and l.
    Map<BlendMode, String> formulas = new EnumMap<>(BlendMode.class);
    formulas.put(BlendMode.DARKEN, "min(b, l)");
    formulas.put(BlendMode.SCREEN, "1.0 - (1.0 - b) * (1.0 - l)");
    formulas.put(BlendMode.OVERLAY, "mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, b))");
    formulas.put(BlendMode.LIGHTEN, "max(b, l)");
    formulas.put(BlendMode.MULTIPLY, "b * l");
    formulas.put(BlendMode.COLOR_BURN, "1.0 - min(vec3(1.0), (1.0 - b) / max(l, 0.001))");
    formulas.put(BlendMode.SOFT_LIGHT, "(1.0 - 2.0 * l) * b * b + 2.0 * l * b");
    formulas.put(BlendMode.HARD_LIGHT, "mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, l))");

    OverlaySettings settings = new OverlaySettings();
    settings.setOverlayAsset(new OverlayAsset("paper", png(20, 10), BlendMode.NORMAL, 1f));
    OverlayGlLayer layer = new OverlayGlLayer(stateHandler, settings);
    // formulas.get gives null for NORMAL, which matches only if no shader branch carries its
    // number.
    for (BlendMode mode : BlendMode.values()) {
      settings.setBlendMode(mode);
      // Each draw pushes the current mode's ordinal to u_blendmode before the branch lookup.
      assertTrue(layer.glDrawLayer(exportChunk(), null));
      // Normal has no branch of its own: the layer's colour is returned as it is.
      assertEquals(mode.name(), formulas.get(mode), branches.get((int) UniformsGLES20.uniforms.get("u_blendmode")[0]));
    }
  }

  @Test
  public void drawsNothingWithoutAnOverlay() {
    OverlayGlLayer layer = new OverlayGlLayer(stateHandler, new OverlaySettings());

    // Without an overlay asset, no backdrop is requested.
    assertFalse(layer.needBackdrop());
    layer.glDrawLayer(exportChunk(), null);
    // The return value is not checked; only the absence of any draw matters.
    assertEquals(0, UniformsGLES20.draws);
  }
}
