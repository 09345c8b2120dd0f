package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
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
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
    // The text is placed in the visible part of a loaded photo.
    File photo = folder.newFile("photo.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    SettingsList settingsList = new SettingsList();
    settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo));
    StateHandler stateHandler = new StateHandler(settingsList);
    stateHandler.getStateModel(LoadState.class).loadSourceInfo();
    stateHandler.getStateModel(EditorShowState.class).setPreviewSize(0, 0, 100, 100);
    ShadowLooper.idleMainLooper();
    FontAsset font = new FontAsset("aleo", "fonts/imgly_font_aleo_bold.otf");
    TextLayerSettings settings = new TextLayerSettings(
        new TextStickerConfig("Hello", Paint.Align.CENTER, font, Color.WHITE, Color.BLACK));
    TextGlLayer layer = new TextGlLayer(stateHandler, settings);
    layer.setImageRect(new Rect(0, 0, 100, 100));

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
    assertEquals(1, UniformsGLES20.draws);
  }
}
