package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The sticker layer draws with an unbound sticker layer (it keeps its values; the licence is not
 * asked), through the sticker draw program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class StickerGlLayerTest {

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
  public void waitsForItsImageBeforeDrawing() throws Exception {
    // Without the image's size the sticker cannot be sized, so no texture is made yet.
    StickerGlLayer layer = new StickerGlLayer(stateHandler, settings);

    assertFalse(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(0, UniformsGLES20.draws);
  }
}
