/*
 * Drives the colour pipette layer with synthetic touches and reads the pipette's position back
 * from ColorPipetteState. The state handler comes from TransformUILayerTest.photoOnStage, and
 * setImageRect runs before any touch so that stage pixels map onto image pixels.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/** The pipette over a 200x100 photo shown 1:1 on a 200x100 stage; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class ColorPipetteUILayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ColorPipetteState pipette;
    private ColorPipetteUILayer layer;

    @Before
    public void setUp() throws Exception {
        StateHandler stateHandler = TransformUILayerTest.photoOnStage(folder, 200, 100);
        pipette = stateHandler.getStateModel(ColorPipetteState.class);
        layer = new ColorPipetteUILayer(stateHandler);
        layer.setImageRect(new Rect(0, 0, 200, 100));
    }

    private void touch(int action, long time, float x, float y) {
        // The raw MotionEvent is wrapped as a TransformedMotionEvent, the type onMotionEvent
        // takes; x and y are stage pixels.
        layer.onMotionEvent(TransformedMotionEvent.obtain(MotionEvent.obtain(0, time, action, x, y, 0)));
    }

    @Test
    public void aDragMovesThePipetteHalfwayToItsTargetKeptInsideTheImage() {
        // Before any touch, the pipette sits at the image centre, x 100 of 200.
        assertEquals(100, pipette.getPositionX(), 0);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 50);
        // 300 px to the right: the target stops at the image's last column, 199.
        touch(MotionEvent.ACTION_MOVE, 200, 400, 50);
        // Worked: the pipette starts at 100 and the target is clamped to 199, so halfway gives
        // 149.5.
        assertEquals((100 + 199) / 2f, pipette.getPositionX(), 0.01f);
        assertEquals(50, pipette.getPositionY(), 0.01f);
        // Dragging back moves the target back at once from that edge: 199 - 10.
        touch(MotionEvent.ACTION_MOVE, 300, 390, 50);
        // Worked: from 149.5 halfway toward 189 gives 169.25.
        assertEquals(((100 + 199) / 2f + 189) / 2, pipette.getPositionX(), 0.01f);
        // The drag must have marked the sampled colour as dirty.
        assertTrue(pipette.getAndRemoveColorDirtyFlag());
    }

    @Test
    public void aTapPutsThePipetteWhereTheTouchBeganWithinTheImage() {
        touch(MotionEvent.ACTION_DOWN, 0, 250, 20);
        touch(MotionEvent.ACTION_UP, 50, 252, 20);
        // The touch at x 250 lies past the right edge and is clamped to 199; y 20 is inside the
        // image and is kept.
        assertEquals(199, pipette.getPositionX(), 0.01f);
        assertEquals(20, pipette.getPositionY(), 0.01f);
    }
}
