package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The animated sticker layer around its GIF decoder, which is native Android code and cannot run
 * here: a GIF source that cannot be read falls back to the missing-file icon, without the decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class AnimatedStickerGlLayerTest {

  @Before
  public void setUp() {
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
  }

  @Test
  public void anUnreadableGifIsDrawnAsTheMissingFileIcon() throws Exception {
    ImageSource gone = ImageSource.create(Uri.fromFile(new File("/nonexistent/sticker.gif")));
    ImageStickerLayerSettings settings = new ImageStickerLayerSettings(new ImageStickerAsset("gif", gone));
    AnimatedStickerGlLayer layer = new AnimatedStickerGlLayer(new StateHandler(new SettingsList()), settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(1, UniformsGLES20.draws);
  }
}
