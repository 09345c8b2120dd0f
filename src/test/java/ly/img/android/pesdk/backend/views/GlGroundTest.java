/*
 * Drives the photo editor's GL preview view end to end under Robolectric. Each test opens the real
 * editor activity on a generated photo through the public builder, reports a surface the way the
 * window would, and then waits on the shared GL render thread before checking what the frame left
 * behind. The helpers must run in that order: the view has no size until openEditor lays it out,
 * and the tests show that no frame runs until showSurface. A GLES20 shadow counts screen clears
 * and records pixel reads, so the frame-level tests compare counts before and after an action.
 * Every opened editor is kept and torn down after each test.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSurfaceView;

import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.layer.base.GlLayer;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.operator.rox.RoxOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxOperator;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.backend.brush.models.PaintChunk;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;

/**
 * The editor's preview surface under Robolectric: the GL thread and EGL/GLES are Robolectric's
 * stand-ins, so the tests check the flow (which operations run, in which order), not pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlGroundTest {

    /**
     * Holds every editor opened during a test so closeEditors can end each one. openEditor adds to
     * it on each call, so a test may open more than one editor.
     */
    private final List<org.robolectric.android.controller.ActivityController<EditorActivity>> editors = new ArrayList<>();

    /** Closes the editors, which ends the GL thread, so no frame runs into the next test. */
    @org.junit.After
    public void closeEditors() {
        for (org.robolectric.android.controller.ActivityController<EditorActivity> editor : editors) {
            // Walks the lifecycle back down in Android's order: pause, then stop, then destroy.
            editor.pause().stop().destroy();
        }
    }

    /** Opens the editor on a 64x48 photo as a caller would and lays out its preview. */
    private GlGround openEditor() throws Exception {
        return openEditor(64, 48);
    }

    /** The same on a photo of that size, with the tools the caller lists. */
    private GlGround openEditor(int width, int height, ToolItem... tools) throws Exception {
        // Initialises the SDK with the test application before the builder or the editor uses any
        // of its classes.
        ly.img.android.IMGLY.init(RuntimeEnvironment.getApplication());
        // Writes a real PNG file to disk, because the editor loads its photo from a file URI. Its
        // blank pixels are enough, because no test checks pixel colours.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain activity plays the app that launches the editor, so the request for a result has
        // a caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo), true);
        // Replaces the main menu's tool list only when the caller names tools, so openEditor()
        // without tools keeps the default menu.
        if (tools.length > 0) settingsList.getSettingsModel(UiConfigMainMenu.class).setToolList(tools);
        // Under Robolectric the start request is only recorded, not carried out. The next line
        // takes the intent back out of the caller's shadow.
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Builds the editor from that exact intent, so it sees the settings list the builder
        // packed. setup() takes it through create, start and resume.
        org.robolectric.android.controller.ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        // Registers the controller here so closeEditors destroys this editor even if the test
        // fails.
        editors.add(controller);
        Activity editor = controller.get();
        // Runs the work the editor posted to the main thread during setup, before the view tree is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = editor.getWindow().getDecorView();
        // Measures and lays the window out at exactly 480x800 so the preview has a known, nonzero
        // size. showSurface passes that size on, and the stage checks compare against it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return editor.findViewById(R.id.glGroundView);
    }

    /** The system reports the surface, as it does once the window shows the view. */
    private static void showSurface(GlGround ground) {
        // Robolectric's SurfaceView shadow keeps a fake holder that records the callbacks the view
        // registered. They are called by hand here because no real window will call them.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(ground)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks while it runs
        // cannot disturb this loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Sends the view's laid-out size, so this helper must follow openEditor's layout.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, ground.getWidth(), ground.getHeight());
        }
    }

    /** Waits until the GL thread has run what is queued now (a frame asked for before). */
    private static void awaitGlThread() throws Exception {
        // A one-shot latch that the queued task counts down once the GL thread reaches it.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ly.img.android.pesdk.utils.ThreadUtils.getGlRender().queueEvent(done::countDown);
        // Gives up after 20 seconds and fails the test, rather than hanging, if the GL thread
        // never reaches the task.
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void aFrameRunsTheOperatorStackNamedInTheResources() throws Exception {
        GlGround ground = openEditor();
        showSurface(ground);
        awaitGlThread();

        // Reads the operator after the frame has run. It is null when no frame built it, as the
        // no-surface and detached tests check.
        RoxOperator operator = ground.getRoxOperator();
        List<String> named = Arrays.asList(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.imgly_operator_stack));
        List<String> chain = new ArrayList<>();
        // The head of the operation chain is a private field, so it is read by reflection.
        // Renaming that field breaks this test.
        java.lang.reflect.Field first = RoxOperator.class.getDeclaredField("first");
        first.setAccessible(true);
        // Walks the singly linked chain from its head through each operation's next link until the
        // link is null, recording fully qualified class names.
        for (RoxOperation op = (RoxOperation) first.get(operator); op != null; op = op.getNextOperation()) {
            chain.add(op.getClass().getName());
        }
        // The resource array must list fully qualified class names in chain order. A missing,
        // extra or reordered operation fails here.
        assertEquals(named, chain);
        // The frame ran through to its end: the show state was told the preview is rendered.
        assertTrue(StateHandler.findInViewContext(ground.getContext()).getStateModel(EditorShowState.class).isPreviewReady());
    }

    @Test
    public void aFrameDrawsTheGlLayersOverThePicture() throws Exception {
        GlGround ground = openEditor();
        showSurface(ground);
        awaitGlThread();

        LayerListSettings layers = StateHandler.findInViewContext(ground.getContext()).getStateModel(LayerListSettings.class);
        List<GlLayer> glLayers = new ArrayList<>();
        for (LayerListSettings.LayerSettings settings : layers.getLayerSettingsList()) {
            // Collects only GL-drawn layers and skips every other layer type.
            if (settings.getLayer() instanceof GlLayer) glLayers.add((GlLayer) settings.getLayer());
        }
        // Guards the loop below, which would pass vacuously on an empty list.
        assertTrue(!glLayers.isEmpty());
        // Uses each layer's own text as the failure message, so a failure names the layer whose GL
        // setup did not happen.
        for (GlLayer layer : glLayers) assertTrue(layer.toString(), layer.isSetupDone());
    }

    @Test
    public void noFrameIsDrawnBeforeTheSystemReportsASurface() throws Exception {
        GlGround ground = openEditor();
        // Asks for a frame on a view whose surface was never reported.
        ground.render(true);
        awaitGlThread();
        // The operator stack is still unbuilt, so the requested frame did not run.
        assertNull(ground.getRoxOperator());
    }

    @Test
    public void theImageFittedToTheStageReachesThePreview() throws Exception {
        GlGround ground = openEditor();
        EditorShowState showState = StateHandler.findInViewContext(ground.getContext()).getStateModel(EditorShowState.class);
        // The source info is read on the worker; its image rect fit runs on the main thread.
        for (int i = 0; i < 200 && showState.getImageRect().width() != 64; i++) {
            // Polls every 50 ms for up to 200 rounds, about ten seconds, idling the main looper
            // each round so the posted fit can run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Idles once more in case the width matched before the rest of the fit's posted work ran.
        // If the loop timed out, the assert below reports the rect it saw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new android.graphics.Rect(0, 0, 64, 48), showState.getImageRect());
        // The stage is the preview view's own width after the 480x800 layout.
        assertEquals(ground.getWidth(), showState.getStageWidth());

        // 64x48 fitted into the stage: the preview maps the image centre to the stage centre.
        float[] centre = {32f, 24f};
        // Maps the point in place through the preview's transformation into view coordinates.
        ground.getUiSafeTransformation().mapPoints(centre);
        // Half a pixel of tolerance covers float rounding in the fitted scale.
        assertEquals(ground.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(ground.getHeight() / 2f, centre[1], 0.5f);
    }

    /** Counts the screen clears: one a frame (and one a recorded texture); keeps each pixel read (x, y, width). */
    @Implements(GLES20.class)
    public static class ClearCountingGLES20 extends ShadowGLES20 {
        /**
         * The counter is static, so counts carry over between tests in the same runtime. Tests
         * therefore read a count before acting and compare against it, never against zero.
         */
        static final java.util.concurrent.atomic.AtomicInteger clears = new java.util.concurrent.atomic.AtomicInteger();
        /**
         * Written on the GL thread and read on the test thread, hence a copy-on-write list. Only
         * x, y and width are kept; the pixel buffer is left untouched.
         */
        static final List<int[]> reads = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected static void glClear(int mask) {
            // Replaces the real clear: nothing is cleared, the call is only counted.
            clears.incrementAndGet();
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {
            // Records where the read starts and how wide it is; the pipette test checks these
            // against its position.
            reads.add(new int[]{x, y, width});
        }
    }

    @Test
    @Config(shadows = ClearCountingGLES20.class)
    public void aSettingsEventThatDirtiesAnOperationDrawsANewFrame() throws Exception {
        GlGround ground = openEditor();
        showSurface(ground);
        awaitGlThread();
        // Takes the count after the first frame, so frames from earlier tests and from start-up
        // are not counted.
        int before = ClearCountingGLES20.clears.get();

        // Dispatches the event by its name string, as a settings model announces a sharpness
        // change.
        StateHandler.findInViewContext(ground.getContext()).dispatchEvent("ColorAdjustmentSettings.SHARPNESS");
        // Polls for about ten seconds for the count to rise past the baseline, since the GL thread
        // draws on its own and offers nothing to wait on directly.
        for (int i = 0; i < 200 && ClearCountingGLES20.clears.get() <= before; i++) {
            Thread.sleep(50);
        }
        assertTrue(ClearCountingGLES20.clears.get() > before);
    }

    @Test
    @Config(shadows = ClearCountingGLES20.class)
    public void aStillPhotoDrawsNoFurtherFrameWhileNothingChanges() throws Exception {
        GlGround ground = openEditor();
        showSurface(ground);
        awaitGlThread();
        // Frames drawn once the surface was shown and the queued work had run.
        int drawn = ClearCountingGLES20.clears.get();
        // A second round trip gives any frame queued after the first one a chance to run.
        awaitGlThread();
        // No clear happened in between, so no frame was drawn while nothing changed.
        assertEquals(drawn, ClearCountingGLES20.clears.get());
    }

    /**
     * The editor with Brush listed on a 960x720 photo (shown smaller than 1:1), fitted and shown, and
     * the brush panel open from the main menu.
     */
    private GlGround openBrush() throws Exception {
        // A tool item for the brush panel's id, with its label and icon, so the main menu lists
        // it.
        ToolItem brush = new ToolItem(BrushToolPanel.TOOL_ID, "Brush",
                ly.img.android.pesdk.backend.decoder.ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_brush));
        // The 960x720 photo is wider than the 480-wide window, so the fitted preview is scaled
        // down.
        GlGround ground = openEditor(960, 720, brush);
        EditorShowState showState = StateHandler.findInViewContext(ground.getContext()).getStateModel(EditorShowState.class);
        // Waits, as in the fit test, until the image rect carries the photo's width, then shows
        // the surface, so the first frame sees the fitted image.
        for (int i = 0; i < 200 && showState.getImageRect().width() != 960; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        showSurface(ground);
        awaitGlThread();
        ((MenuToolPanel) StateHandler.findInViewContext(ground.getContext()).getStateModel(UiStateMenu.class).getCurrentTool()).onItemClick(brush);
        // Runs the panel switch posted to the main thread, then lets the GL thread run any frame
        // the switch caused.
        shadowOf(Looper.getMainLooper()).idle();
        awaitGlThread();
        return ground;
    }

    /** Touches the preview where it shows the image point (x, y); returns that stage point. */
    private static float[] touch(GlGround ground, int action, long time, float x, float y) throws Exception {
        float[] point = {x, y};
        // Maps the image coordinates in place to stage coordinates through the editor's world
        // transformation.
        StateHandler.findInViewContext(ground.getContext()).getStateModel(EditorShowState.class).obtainWorldTransformation().mapPoints(point);
        // Down time and event time are the same instant. The last argument is the meta state,
        // which is none.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time, action, point[0], point[1], 0);
        // Goes through the view's normal touch dispatch, as a real touch would.
        ground.dispatchTouchEvent(event);
        event.recycle();
        return point;
    }

    @Test
    @Config(shadows = ClearCountingGLES20.class)
    public void aBrushStrokeIsKeptAtImageRelativePointsAndDrawsANewFrame() throws Exception {
        GlGround ground = openBrush();
        // Takes the baseline after openBrush, so only frames caused by the stroke count.
        int before = ClearCountingGLES20.clears.get();

        long time = android.os.SystemClock.uptimeMillis();
        // One stroke from image point (240, 180) to (720, 540), a quarter and three quarters of
        // the way across the 960x720 photo.
        touch(ground, android.view.MotionEvent.ACTION_DOWN, time, 240, 180);
        // The up event shares the down's time, so the stroke has no duration; only its two points
        // matter here.
        touch(ground, android.view.MotionEvent.ACTION_UP, time, 720, 540);
        for (int i = 0; i < 200 && ClearCountingGLES20.clears.get() <= before; i++) {
            Thread.sleep(50);
        }
        assertTrue(ClearCountingGLES20.clears.get() > before);
        // The layer knows the photo's rect: points in units of its longer side.
        PaintChunk chunk = StateHandler.findInViewContext(ground.getContext()).getSettingsModel(BrushSettings.class)
                .getPainting().getPaintChunks().get(0);
        // 240 / 960 = 0.25 and 180 / 960 = 0.1875. Both axes are divided by the longer side, 960,
        // not by their own length.
        assertEquals(0.25f, chunk.getX(0), 0.01f);
        assertEquals(0.1875f, chunk.getY(0), 0.01f);
        // 720 / 960 = 0.75 and 540 / 960 = 0.5625. A hundredth of tolerance covers the mapping to
        // the stage and back.
        assertEquals(0.75f, chunk.getX(1), 0.01f);
        assertEquals(0.5625f, chunk.getY(1), 0.01f);
    }

    @Test
    @Config(shadows = ClearCountingGLES20.class)
    public void theBrushColoursOpenOverTheBrushPanelAndTheirPipetteFollowsATapReadingAroundItOnTwoFrames() throws Exception {
        GlGround ground = openBrush();
        StateHandler stateHandler = StateHandler.findInViewContext(ground.getContext());
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        BrushToolPanel brushPanel = (BrushToolPanel) menu.getCurrentTool();
        // Clicks the first brush option. The checks below need it to open the colour panel over
        // the brush panel.
        brushPanel.onItemClick(stateHandler.getStateModel(UiConfigBrush.class).getOptionList().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The brush panel stays open, hidden under the colours, and keeps painting.
        assertTrue(brushPanel.isAttached());
        assertEquals(View.INVISIBLE, brushPanel.getView().getVisibility());
        assertTrue(stateHandler.getSettingsModel(BrushSettings.class).isInEditMode());
        // The pipette leads the colour list; it is clicked as a user does.
        android.support.v7.widget.RecyclerView list = menu.getCurrentTool().getView().findViewById(ly.img.android.pesdk.ui.R.id.optionList);
        ((ColorViewHolder) list.getChildViewHolder(list.getChildAt(0))).contentHolder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);
        assertTrue(pipette.isInEditMode());
        List<int[]> frames = new ArrayList<>();
        // Each round is a new tap one second later than the last, so the taps stay separate
        // gestures. The loop ends once two frames have read pixels.
        for (long time = android.os.SystemClock.uptimeMillis(); frames.size() < 2; time += 1000) {
            // Clears the reads each round, so the reads checked below belong to this tap's frame
            // and not an earlier one.
            ClearCountingGLES20.reads.clear();
            // Likewise resets the invalidation flag, so the check after the tap sees only this
            // tap's redraw request.
            shadowOf(ground).clearWasInvalidated();
            // Both events land on image point (720, 180), toward the upper right of the photo.
            touch(ground, android.view.MotionEvent.ACTION_DOWN, time, 720, 180);
            float[] tap = touch(ground, android.view.MotionEvent.ACTION_UP, time, 720, 180);
            // The pipette holds its position in stage units, the point that touch returns, to
            // within half a pixel.
            assertEquals(tap[0], pipette.getPositionX(), 0.5f);
            assertEquals(tap[1], pipette.getPositionY(), 0.5f);
            // Its circle is drawn again where it moved.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(ground).wasInvalidated());
            // Polls for about ten seconds for the GL thread to read pixels.
            for (int i = 0; i < 200 && ClearCountingGLES20.reads.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertFalse("a frame reads after the tap", ClearCountingGLES20.reads.isEmpty());
            frames.add(ClearCountingGLES20.reads.get(0));
            // The list shows the colour read: it lays out the changed pipette item.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each frame reads the square around the pipette from the preview's texture, the size of
        // the stage (GL rows count from the bottom).
        int stageHeight = stateHandler.getStateModel(EditorShowState.class).getStageHeight();
        for (int[] read : frames) {
            // The read is a square of odd width centred on the pipette. A width of 5 gives padding
            // (5 - 1) / 2 = 2, so the read starts 2 pixels left of the pipette's x.
            int padding = (read[2] - 1) / 2;
            assertEquals(Math.round(pipette.getPositionX()) - padding, read[0]);
            // GL rows run upward, so the row is flipped. With a stage 100 high and the pipette at
            // y 30, the read starts at 100 - 1 - 30 - 2 = 67. Two rows of tolerance cover
            // rounding.
            assertEquals(stageHeight - 1 - Math.round(pipette.getPositionY()) - padding, read[1], 2);
        }
    }

    /** Asks for the offscreen picture from another thread, as a caller off the GL thread does. */
    private static Bitmap renderOffscreen(GlGround ground) throws Exception {
        // A separate thread plays the caller, so the view's wait for the GL thread is exercised
        // from outside both the main and GL threads.
        java.util.concurrent.ExecutorService caller = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // Waits at most 20 seconds. An exception thrown by renderOffscreen comes back wrapped
            // in an ExecutionException.
            return caller.submit(() -> ground.renderOffscreen(false)).get(20, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            // Ends the executor's thread even when get timed out or threw.
            caller.shutdownNow();
        }
    }

    @Test
    public void theOffscreenPictureIsTheShownFrameAtTheStageSize() throws Exception {
        GlGround ground = openEditor();
        showSurface(ground);
        awaitGlThread();
        Bitmap picture = renderOffscreen(ground);
        // The picture has the view's size, not the photo's 64x48.
        assertEquals(ground.getWidth(), picture.getWidth());
        assertEquals(ground.getHeight(), picture.getHeight());
    }

    @Test
    public void aDetachedPreviewRefusesTheOffscreenPictureInsteadOfWaiting() throws Exception {
        GlGround ground = openEditor();
        ((android.view.ViewGroup) ground.getParent()).removeView(ground);
        try {
            // With the view out of its parent, the request must fail at once instead of waiting
            // for a frame that cannot come.
            renderOffscreen(ground);
            // Reached only if renderOffscreen returned. The AssertionError that fail throws is not
            // caught by the handler below.
            org.junit.Assert.fail();
        } catch (java.util.concurrent.ExecutionException e) {
            // The cause is what the view threw on the caller's thread.
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void aDetachedPreviewDrawsNoFrame() throws Exception {
        GlGround ground = openEditor();
        ((android.view.ViewGroup) ground.getParent()).removeView(ground);
        // Reports the surface only after the view has left its parent.
        showSurface(ground);
        awaitGlThread();
        // The operator stack was never built, so the reported surface drew no frame.
        assertNull(ground.getRoxOperator());
    }
}
