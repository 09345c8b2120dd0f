/*
 * Tests the focus UI layer by drawing onto a CountingCanvas and by feeding it a down-then-move
 * touch pair. useUnboundModel swaps the layer's private focusSettings for a fresh FocusSettings by
 * reflection, so assertions read what the layer wrote there, while
 * boundFocusSettingsIgnoreADragWithoutLicence reads the session's bound model instead. setUp
 * activates the layer and gives it a 100x200 image rect before every test. The last test instead
 * takes the layer a photo session creates and lays out the stage after the layer exists.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/**
 * The focus layer draws the sharp area's handles and turns a drag into a new focus position,
 * behind the licence check (refused throughout): the session's bound FocusSettings ignore the
 * drag, an unbound model shows what the layer asks of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusUILayerTest {

    /** Counts the circles and lines drawn on it, and keeps the first circle (x, y, radius). */
    static class CountingCanvas extends Canvas {
        int circles;
        int lines;
        float[] firstCircle;

        CountingCanvas() {
            // A real 200x200 bitmap backs the canvas so the Canvas constructor accepts it; the
            // overridden circle and line methods never draw on it.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Post-increment means only the call that sees 0 stores its arguments; later calls
            // only count.
            if (circles++ == 0) firstCircle = new float[]{cx, cy, radius};
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StateHandler stateHandler;
    private FocusUILayer layer;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
        layer = new FocusUILayer(stateHandler);
        layer.onActivated();
        layer.setImageRect(new Rect(0, 0, 100, 200));
    }

    private FocusSettings useUnboundModel() throws Exception {
        FocusSettings settings = new FocusSettings();
        // The layer's private field is replaced directly, so the layer reads and writes this model
        // from now on.
        Field field = FocusUILayer.class.getDeclaredField("focusSettings");
        field.setAccessible(true);
        field.set(layer, settings);
        return settings;
    }

    private void drag(float dx, float dy) {
        // The down and the move share downTime 0, so they form one gesture starting at (50, 50).
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0)));
    }

    @Test
    public void eachModeDrawsItsHandles() throws Exception {
        FocusSettings settings = useUnboundModel();
        // Rows are indexed by MODE ordinal and hold {circles, lines}; for example, the second mode
        // draws 2 circles and no lines.
        int[][] expected = {{0, 0}, {2, 0}, {0, 2}, {0, 1}, {0, 0}};
        for (FocusSettings.MODE mode : FocusSettings.MODE.values()) {
            settings.setFocusMode(mode);
            CountingCanvas canvas = new CountingCanvas();
            layer.onDrawUI(canvas);
            assertEquals(mode.name(), expected[mode.ordinal()][0], canvas.circles);
            assertEquals(mode.name(), expected[mode.ordinal()][1], canvas.lines);
        }
    }

    @Test
    public void aDragMovesTheFocusByItsShareOfTheImage() throws Exception {
        FocusSettings settings = useUnboundModel();
        drag(10, 20);
        // Worked: 10 / 100 = 0.1 and 20 / 200 = 0.1 of the image, added to the starting 0.5, gives
        // 0.6 on both axes.
        assertEquals(0.6, settings.getFocusX(), 1e-6);
        assertEquals(0.6, settings.getFocusY(), 1e-6);
    }

    @Test
    public void aZeroInnerRadiusKeepsTheOuterRadius() {
        // getFocusOuterRadius must return the 0.3 given, even when the inner radius is zero.
        FocusSettings settings = new FocusSettings().setFocusPosition(0.5, 0.5, 0f, 0.0, 0.3);
        assertEquals(0.3, settings.getFocusOuterRadius(), 1e-9);
    }

    @Test
    public void boundFocusSettingsIgnoreADragWithoutLicence() {
        drag(10, 20);
        // 0.5 is the starting focus, so the bound model was left as it was.
        assertEquals(0.5, stateHandler.getSettingsModel(FocusSettings.class).getFocusX(), 0);
    }

    /**
     * The session's focus layer, made before the 400x200 photo loads, gets the image's rect: the
     * sharp circle lies around the focus, with the radius the blur keeps sharp (a quarter of the
     * short side).
     */
    @Test
    public void theSessionsLayerDrawsTheCircleOnTheImageWithTheBlursRadius() throws Exception {
        StateHandler session = TransformUILayerTest.photoSession(folder, 400, 200);
        // The layer is taken from the session's settings model, so it is the same object the
        // session itself works with.
        layer = (FocusUILayer) session.getSettingsModel(FocusSettings.class).getLayer();
        layer.onAttached();
        layer.onActivated();
        // The unbound model carries RADIAL mode, whose first drawn circle is checked below.
        useUnboundModel().setFocusMode(FocusSettings.MODE.RADIAL);
        // The stage is laid out only after the layer exists, which is how this layer receives the
        // image rect.
        TransformUILayerTest.onStage(session, 400, 200);
        CountingCanvas canvas = new CountingCanvas();
        layer.onDrawUI(canvas);
        // Centre (200, 100) of the 400x200 photo and radius 200 / 4 = 50, each within 1 px.
        assertEquals(200, canvas.firstCircle[0], 1f);
        assertEquals(100, canvas.firstCircle[1], 1f);
        assertEquals(50, canvas.firstCircle[2], 1f);
    }
}
