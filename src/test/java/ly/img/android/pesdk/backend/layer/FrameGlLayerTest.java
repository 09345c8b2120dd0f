/*
 * Builds a patch frame from blank PNGs, draws one 100x100 export chunk with FrameGlLayer, and
 * checks the draw count and the colour matrix uniform recorded by UniformsGLES20. The
 * FrameSettings are made by hand and passed to the layer, so the state handler's own frame
 * settings play no part. setUp resets UniformsGLES20 so each test counts only its own draws.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The frame layer draws the pieces FrameDrawer lays out, with unbound frame settings (they keep
 * their values; the licence is not asked), through the frame opacity program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class FrameGlLayerTest {

  private StateHandler stateHandler;

  @Before
  public void setUp() {
    IMGLY.init(RuntimeEnvironment.getApplication());
    UniformsGLES20.reset();
    stateHandler = new StateHandler(new SettingsList());
  }

  @Test
  public void drawsAPatchFrameWithItsOpacity() throws Exception {
    // Corner pieces are 10x10, side pieces 10x20 and edge pieces 20x10; every pixel is
    // transparent, so only the sizes matter.
    ImageSource corner = OverlayGlLayerTest.png(10, 10);
    ImageSource side = OverlayGlLayerTest.png(10, 20);
    ImageSource edge = OverlayGlLayerTest.png(20, 10);
    FrameSettings settings = new FrameSettings();
    // The two edge groups repeat their image, and the two side groups stretch theirs between the
    // corner image placed at each end.
    settings.setFrameConfig(new FrameAsset("dia", new CustomPatchFrameAsset(FrameLayoutMode.HorizontalInside,
        new FrameImageGroup(edge, FrameTileMode.Repeat),
        new FrameImageGroup(corner, side, FrameTileMode.Stretch, corner),
        new FrameImageGroup(corner, side, FrameTileMode.Stretch, corner),
        new FrameImageGroup(edge, FrameTileMode.Repeat))));
    // An opacity of 0.5 is what the alpha entry of the colour matrix must show after the draw.
    settings.setFrameOpacity(0.5f);
    FrameGlLayer layer = new FrameGlLayer(stateHandler, settings);

    assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));

    // All pieces of the frame go out in a single draw call.
    assertEquals(1, UniformsGLES20.draws);
    // The alpha row of the opacity colour matrix.
    assertEquals(0.5f, UniformsGLES20.uniforms.get("u_colorMatrix")[15], 0f);
  }

  @Test
  public void drawsNothingWithoutAFrame() throws Exception {
    // No frame config is set, so there is nothing for the layer to draw.
    FrameGlLayer layer = new FrameGlLayer(stateHandler, new FrameSettings());
    layer.glDrawLayer(OverlayGlLayerTest.exportChunk());
    // The return value is not checked; only the absence of any draw matters.
    assertEquals(0, UniformsGLES20.draws);
  }
}
