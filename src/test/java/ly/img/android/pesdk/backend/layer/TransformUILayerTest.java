package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.layer.EdgeUIElement;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/**
 * The crop layer on a 200x100 photo shown 1:1 on a 200x100 stage, behind the licence check
 * (refused throughout).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformUILayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the lines drawn on it (x0, y0, x1, y1) and the corner points of the handles. */
    static class RecordingCanvas extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<float[]> handles = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            float[] points = {startX, startY, stopX, stopY};
            getMatrix().mapPoints(points);
            lines.add(points);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            float[] corner = {0, 0};
            getMatrix().mapPoints(corner);
            handles.add(corner);
        }
    }

    private StateHandler stateHandler;
    private TransformUILayer layer;

    /** A session on a photo of that size, loaded and shown 1:1 on a stage of its size. */
    static StateHandler photoOnStage(TemporaryFolder folder, int width, int height) throws Exception {
        return onStage(photoSession(folder, width, height), width, height);
    }

    /** A session on a photo of that size, not loaded yet. */
    static StateHandler photoSession(TemporaryFolder folder, int width, int height) throws Exception {
        IMGLY.init(RuntimeEnvironment.getApplication());
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList settingsList = new SettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo));
        return new StateHandler(settingsList);
    }

    /** Loads the session's photo and shows it 1:1 on a stage of its size. */
    static StateHandler onStage(StateHandler stateHandler, int width, int height) {
        stateHandler.getStateModel(LoadState.class).loadSourceInfo();
        stateHandler.getStateModel(EditorShowState.class).setPreviewSize(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
        return stateHandler;
    }

    @Before
    public void setUp() throws Exception {
        stateHandler = photoOnStage(folder, 200, 100);
        layer = new TransformUILayer(stateHandler);
        layer.onActivated();
    }

    @Test
    public void drawsTheCornerHandlesAndTheThirdsGridOfTheCropRect() {
        RecordingCanvas canvas = new RecordingCanvas();
        layer.onDrawUI(canvas);
        assertEquals(4, canvas.handles.size());
        assertEquals(4, canvas.lines.size());
        // The first vertical line at a third of the width, top to bottom; the last horizontal
        // line at two thirds of the height, left to right: both inside the crop.
        float[] vertical = canvas.lines.get(0);
        assertEquals(200 / 3f, vertical[0], 2f);
        assertEquals(200 / 3f, vertical[2], 2f);
        assertEquals(0, vertical[1], 2f);
        assertEquals(100, vertical[3], 2f);
        float[] horizontal = canvas.lines.get(3);
        assertEquals(100 * 2 / 3f, horizontal[1], 2f);
        assertEquals(0, horizontal[0], 2f);
        assertEquals(200, horizontal[2], 2f);
    }

    @Test
    public void boundTransformSettingsKeepTheCropWhenACornerIsDraggedWithoutLicence() {
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 199, 99, 0)));
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0)));
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 50, 0)));
        MultiRect crop = stateHandler.getStateModel(TransformSettings.class).obtainCropRect();
        assertEquals(200, crop.width(), 0.5f);
        assertEquals(100, crop.height(), 0.5f);
    }

    /** A touch a few pixels inside the bottom-right corner grabs that corner, not the whole crop. */
    @Test
    public void aTouchNearACornerGrabsIt() throws Exception {
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 196, 96, 0)));
        Field dragEdge = TransformUILayer.class.getDeclaredField("dragEdge");
        dragEdge.setAccessible(true);
        assertEquals(EdgeUIElement.Type.BOTTOM_RIGHT, dragEdge.get(layer));
    }
}
