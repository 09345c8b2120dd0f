/*
 * Checks the animated sticker layer by writing real GIF files to disk, drawing one 100x100 export
 * chunk and counting the draw calls recorded by UniformsGLES20. The gif helper writes one 8x6
 * frame per delay through the JDK's ImageIO GIF writer. The field helper reads private fields by
 * reflection, so the frame start times and loop length held by the layer's GlGifTexture can be
 * checked after a draw. Each test calls setImageRect before glDrawLayer, and the last one also
 * delivers the config-change event itself after swapping the asset.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.opengl.textures.GlGifTexture;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;

/**
 * The animated sticker layer around its GIF decoder (native Android code, here its stand-in,
 * ShadowGifInfoHandle): a GIF sets up with its frames, and a GIF source that cannot be read falls
 * back to the missing-file icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class AnimatedStickerGlLayerTest {

  @Before
  public void setUp() {
    // The Robolectric application is handed to IMGLY before any layer is built, and UniformsGLES20
    // is reset so the draw count asserted later belongs to this test alone.
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
  }

  @Test
  public void anUnreadableGifIsDrawnAsTheMissingFileIcon() throws Exception {
    // A file URI inside a directory that does not exist, so the GIF can never be opened.
    ImageSource gone = ImageSource.create(Uri.fromFile(new File("/nonexistent/sticker.gif")));
    ImageStickerLayerSettings settings = new ImageStickerLayerSettings(new ImageStickerAsset("gif", gone));
    AnimatedStickerGlLayer layer = new AnimatedStickerGlLayer(new StateHandler(new SettingsList()), settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));

    // Even with nothing readable, glDrawLayer returns true and exactly one draw is recorded.
    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(1, UniformsGLES20.draws);
  }

  @Test
  public void aGifInAVideoSessionSetsUpWithItsFramesAndDuration() throws Exception {
    ImageStickerLayerSettings settings = new ImageStickerLayerSettings(new ImageStickerAsset("gif", gif(10, 25)));
    // VideoEditorSettingsList, not SettingsList, is what makes this a video session.
    AnimatedStickerGlLayer layer = new AnimatedStickerGlLayer(new StateHandler(new VideoEditorSettingsList()), settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(1, UniformsGLES20.draws);
    // glTexture is declared on StickerGlLayer, so the lookup names that class; Field.get only
    // accepts this layer because AnimatedStickerGlLayer is a StickerGlLayer.
    GlGifTexture texture = (GlGifTexture) field(StickerGlLayer.class, "glTexture", layer);
    // Frames of 100 and 250 ms start at 0 and 100 ms; the loop lasts 350 ms.
    assertEquals(Map.of(0L, 0, 100L, 1), field(GlGifTexture.class, "frameList", texture));
    // The field comes back as a boxed Long, so the expected value must be 350L for
    // assertEquals(Object, Object) to match.
    assertEquals(350L, field(GlGifTexture.class, "completeDuration", texture));
  }

  @Test
  public void aSecondGifReplacesTheFramesOfTheFirst() throws Exception {
    // Three frames first, of 100, 50 and 200 ms, which start at 0, 100 and 150 ms.
    ImageStickerLayerSettings settings = new ImageStickerLayerSettings(new ImageStickerAsset("gif", gif(10, 5, 20)));
    AnimatedStickerGlLayer layer = new AnimatedStickerGlLayer(new StateHandler(new VideoEditorSettingsList()), settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));
    // The first draw builds a texture for the three-frame GIF before the asset is swapped.
    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));

    settings.setStickerConfig(new ImageStickerAsset("gif2", gif(10, 25)));
    // The event name is passed in directly, so the layer reacts to the new asset before its
    // texture is read.
    layer.onStateChangeEvent("ImageStickerLayerSettings.CONFIG");
    GlGifTexture texture = (GlGifTexture) field(StickerGlLayer.class, "glTexture", layer);
    // Only the second GIF's two entries may remain; a 150 ms entry left over from the first GIF
    // would make the maps unequal.
    assertEquals(Map.of(0L, 0, 100L, 1), field(GlGifTexture.class, "frameList", texture));
  }

  /**
   * getDeclaredField does not search superclasses, which is why each caller names the class that
   * declares the field.
   */
  private static Object field(Class<?> type, String name, Object owner) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /** An 8x6 GIF of one frame for each delay, in hundredths of a second. */
  private static ImageSource gif(int... delays) throws Exception {
    // createTempFile gives a unique name; the empty file it creates is deleted so the writer's
    // stream starts from nothing.
    File file = File.createTempFile("sticker", ".gif");
    file.delete();
    // Takes the first GIF writer ImageIO offers; next() throws if none is installed.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      // With null stream metadata, this starts a multi-frame file, and each writeToSequence call
      // then appends one frame.
      writer.prepareWriteSequence(null);
      for (int delay : delays) {
        // The pixels are all zero; only the frame count and each frame's delay matter to the
        // tests.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_BYTE_INDEXED);
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        // In the native GIF metadata tree, GraphicControlExtension holds delayTime in hundredths
        // of a second, so 25 becomes 250 ms once decoded.
        IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
        ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", String.valueOf(delay));
        // setFromTree copies the edited delay back into the metadata written with this frame.
        metadata.setFromTree("javax_imageio_gif_image_1.0", tree);
        writer.writeToSequence(new IIOImage(image, null, metadata), null);
      }
      // endWriteSequence writes the file's trailer, and try-with-resources closes the stream
      // before the file is wrapped as an ImageSource.
      writer.endWriteSequence();
    }
    return ImageSource.create(Uri.fromFile(file));
  }
}
