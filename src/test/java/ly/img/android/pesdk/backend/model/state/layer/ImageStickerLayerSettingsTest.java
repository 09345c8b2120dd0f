package ly.img.android.pesdk.backend.model.state.layer;

import static org.junit.Assert.assertSame;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer;
import ly.img.android.pesdk.backend.layer.StickerGlLayer;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;

/**
 * Which layer a sticker gets. GIF stickers animate in video sessions; the GIF is only recognised
 * here by its header (its decoder is native Android code and does not run on the JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageStickerLayerSettingsTest {

  private ImageSource gif;

  @Before
  public void setUp() throws IOException {
    IMGLY.init(RuntimeEnvironment.getApplication());
    File file = File.createTempFile("sticker", ".gif");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write("GIF89a\u0001\u0000\u0001\u0000\u0000\u0000\u0000;".getBytes("ISO-8859-1"));
    }
    gif = ImageSource.create(Uri.fromFile(file));
  }

  /** The sticker layer's drawing layer, once the sticker joins the session's layers. */
  private Class<?> layerOf(SettingsList settingsList) {
    ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(new ImageStickerAsset("gif", gif));
    new StateHandler(settingsList).getSettingsModel(LayerListSettings.class).addLayer(sticker);
    return sticker.createLayer().getClass();
  }

  @Test
  public void aGifStickerAnimatesInAVideoSession() {
    assertSame(AnimatedStickerGlLayer.class, layerOf(new VideoEditorSettingsList()));
  }

  @Test
  public void aGifStickerStaysStillInAPhotoSession() {
    assertSame(StickerGlLayer.class, layerOf(new PhotoEditorSettingsList()));
  }
}
