/*
 * Feeds touch events into the paint layer that the brush settings create, then checks the
 * painting's chunks and the draw count recorded by UniformsGLES20. Points are recorded only while
 * the brush settings are in edit mode, and each down-to-up gesture becomes one chunk whose points
 * are relative to the image rect set beforehand. The first test also shows that a move arriving
 * after the up adds no point.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.brush.models.PaintChunk;
import ly.img.android.pesdk.backend.brush.models.Painting;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/**
 * The licence stays refused: the bound brush settings keep their default painting, whose chunks
 * the layer fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformsGLES20.class)
public class PaintGlLayerTest {

    private static void touch(PaintGlLayer layer, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        layer.onMotionEvent(TransformedMotionEvent.obtain(event));
        // The event goes back to Android's pool once the layer has handled it.
        event.recycle();
    }

    @Test
    public void touchesInEditModeBecomeAChunkInImageRelativePoints() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        BrushSettings brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
        PaintGlLayer layer = (PaintGlLayer) brushSettings.getLayer();
        // A 1000x500 image placed 100 px from the left of the view, so its longer side is 1000.
        layer.setImageRect(new Rect(100, 0, 1100, 500));
        Painting painting = brushSettings.getPainting();

        touch(layer, MotionEvent.ACTION_DOWN, 100, 0);
        touch(layer, MotionEvent.ACTION_UP, 600, 250);
        // Outside edit mode, the same down-up gesture leaves the painting empty.
        assertTrue("out of edit mode touches paint nothing", painting.getPaintChunks().isEmpty());

        brushSettings.setInEditMode(true);
        touch(layer, MotionEvent.ACTION_DOWN, 100, 0);
        touch(layer, MotionEvent.ACTION_MOVE, 600, 250);
        touch(layer, MotionEvent.ACTION_UP, 1100, 500);
        // This move comes after the up with no new down, and the three-point count below shows it
        // is not added.
        touch(layer, MotionEvent.ACTION_MOVE, 700, 300);

        assertEquals(1, painting.getPaintChunks().size());
        PaintChunk chunk = painting.getPaintChunks().get(0);
        assertEquals(brushSettings.getBrush(), chunk.getBrush());
        assertEquals(3, chunk.getPointCount());
        // Worked: x (600 − 100) / 1000 = 0.5 and y 250 / 1000 = 0.25; the corner (1100, 500) gives
        // 1 and 0.5.
        float[][] expected = {{0f, 0f}, {0.5f, 0.25f}, {1f, 0.5f}}  /* both axes in units of the longer side */;
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], chunk.getX(i), 1e-4f);
            assertEquals(expected[i][1], chunk.getY(i), 1e-4f);
        }
    }

    @Test
    public void drawsAStrokeOnlyOnceItHasOne() throws InterruptedException {
        IMGLY.init(RuntimeEnvironment.getApplication());
        UniformsGLES20.reset();
        BrushSettings brushSettings = new StateHandler(new SettingsList()).getSettingsModel(BrushSettings.class);
        PaintGlLayer layer = (PaintGlLayer) brushSettings.getLayer();
        layer.setImageRect(new Rect(0, 0, 100, 100));
        // The empty painting still draws successfully, and its draw count serves as the baseline.
        assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
        int emptyDraws = UniformsGLES20.draws;

        brushSettings.setInEditMode(true);
        touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layer, MotionEvent.ACTION_UP, 90, 90);
        // Resetting after the touches means only the second draw's calls are counted.
        UniformsGLES20.reset();
        assertTrue(layer.glDrawLayer(OverlayGlLayerTest.exportChunk()));
        // Only more draws than the empty baseline is required, not an exact number.
        assertTrue(UniformsGLES20.draws > emptyDraws);
    }
}
