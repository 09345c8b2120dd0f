/*
 * Checks that a text layer built from a sticker config draws into an export chunk of a loaded
 * 100x100 photo. It also checks that a sticker ink colour set on the layer's settings lands in the
 * ink colour, not the tint. Draws are counted by the UniformsGLES20 shadow, whose counters are
 * static and shared across tests.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The text layer draws an unbound text layer (it keeps its config; the licence is not asked)
 * through the sticker program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class TextGlLayerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void drawsTheTextInAnExport() throws Exception {
    // The counters in UniformsGLES20 are static and outlive a test; without this reset, draws from
    // earlier tests would add to the count asserted below.
    UniformsGLES20.reset();
    // The text is placed in the visible part of a loaded photo.
    StateHandler stateHandler = TransformUILayerTest.photoOnStage(folder, 100, 100);
    FontAsset font = new FontAsset("aleo", "fonts/imgly_font_aleo_bold.otf");
    TextLayerSettings settings = new TextLayerSettings(
        new TextStickerConfig("Hello", Paint.Align.CENTER, font, Color.WHITE, Color.BLACK));
    TextGlLayer layer = new TextGlLayer(stateHandler, settings);
    // The image rect covers the whole 100x100 photo that the session was built on.
    layer.setImageRect(new Rect(0, 0, 100, 100));

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    // Exactly one glDrawArrays call reached the shadow for this export.
    assertEquals(1, UniformsGLES20.draws);
  }

  @Test
  public void theStickerInkIsKeptAsTheInkNotAsTheTint() {
    TextLayerSettings settings = new TextLayerSettings(new TextStickerConfig("Hi", Paint.Align.CENTER,
        new FontAsset("aleo", "fonts/imgly_font_aleo_bold.otf"), Color.WHITE, Color.BLACK));
    settings.setStickerInk(Color.RED);
    assertEquals(Color.RED, settings.getInkColor());
    // Setting the ink leaves the tint at TRANSPARENT instead of copying red into it.
    assertEquals(Color.TRANSPARENT, settings.getTintColor());
  }
}
