package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.nio.file.Files;
import java.nio.file.Paths;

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
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.layer.BoundingBoxUIElement;
import ly.img.android.pesdk.ui.layer.EdgeUIElement;

/**
 * The sticker layer draws with an unbound sticker layer (it keeps its values; the licence is not
 * asked), through the sticker draw program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class StickerGlLayerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler stateHandler;
  private ImageStickerLayerSettings settings;

  @Before
  public void setUp() throws Exception {
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
    stateHandler = new StateHandler(new SettingsList());
    settings = new ImageStickerLayerSettings(new ImageStickerAsset("star", OverlayGlLayerTest.png(20, 20)));
  }

  @Test
  public void drawsTheStickerWithItsColourMatrix() throws Exception {
    settings.setOpacity(0.5f);
    StickerGlLayer layer = new StickerGlLayer(stateHandler, settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));

    assertEquals(1, UniformsGLES20.draws);
    assertEquals(0.5f, UniformsGLES20.uniforms.get("u_colorMatrix")[15], 0.001f);
  }

  @Test
  public void theShaderGivesTheColourOfTheStickersColorMatrix() throws Exception {
    settings.setSaturation(-0.8f);
    StickerGlLayer layer = new StickerGlLayer(stateHandler, settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));
    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));

    float[] texel = {0.1f, 0.6f, 0.2f, 1f};
    float[] android = settings.getColorMatrix().getArray();
    float[] matrix = UniformsGLES20.uniforms.get("u_colorMatrix");
    float[] offset = UniformsGLES20.uniforms.get("u_colorOffset");
    // The shader's product as written: the colour on the left takes the matrix's columns, on the
    // right its rows (GLSL matrices are column-major).
    String shader = new String(Files.readAllBytes(Paths.get("src/main/res/raw/fragment_shader_sticker.glsl")));
    boolean colourLeft = shader.contains("texture2D(u_image, v_texCoord) * u_colorMatrix");
    for (int out = 0; out < 3; out++) {
      float expected = android[out * 5 + 4] / 255f;
      float shaded = offset[out];
      for (int in = 0; in < 4; in++) {
        expected += android[out * 5 + in] * texel[in];
        shaded += (colourLeft ? matrix[out * 4 + in] : matrix[in * 4 + out]) * texel[in];
      }
      assertEquals(expected, shaded, 1e-5f);
    }
  }

  @Test
  public void waitsForItsImageBeforeDrawing() throws Exception {
    // Without the image's size the sticker cannot be sized, so no texture is made yet.
    StickerGlLayer layer = new StickerGlLayer(stateHandler, settings);

    assertFalse(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(0, UniformsGLES20.draws);
  }

  /** A touch a few pixels inside the drawn bottom-right handle finds it; the sticker's centre finds none. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aTouchNearACornerHandleFindsIt() throws Exception {
    StickerGlLayer layer = new StickerGlLayer(TransformUILayerTest.photoOnStage(folder, 200, 100), settings);
    layer.setImageRect(new Rect(0, 0, 200, 100));
    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    settings.setPosition(0.5, 0.5, 30f, 0.4);
    layer.updateUIElements();
    BoundingBoxUIElement box = layer.getBoundingBoxUIElement();
    TransformUILayerTest.RecordingCanvas canvas = new TransformUILayerTest.RecordingCanvas();
    box.draw(canvas);
    float[] corner = canvas.handles.get(3);
    // The box is centred on the sticker: bottom-right and top-left handles meet halfway at its centre.
    assertEquals(100, (corner[0] + canvas.handles.get(0)[0]) / 2, 0.5f);
    assertEquals(50, (corner[1] + canvas.handles.get(0)[1]) / 2, 0.5f);

    EdgeUIElement edge = (EdgeUIElement) box.getTouchedElement(new float[] {corner[0] - 4, corner[1] - 4});
    assertEquals(EdgeUIElement.Type.BOTTOM_RIGHT, edge.getType());
    assertNull(box.getTouchedElement(new float[] {100, 50}));
  }
}
