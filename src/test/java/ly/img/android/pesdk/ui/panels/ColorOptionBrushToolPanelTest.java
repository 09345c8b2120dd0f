/*
 * Exercises the colour panels on a real StateHandler under Robolectric. Two of the tests build
 * their own session and attach a panel to a FrameLayout whose context is
 * FilterToolPanelTest.SessionContext, so the panel's views reach that same session. The pipette
 * test follows one path: a click on the pipette item, then ColorPipetteState, then a colour read
 * from a preview buffer. The parcel test stands alone and needs no session. The text colour test
 * checks that attaching and detaching with no text selected leaves UiStateText's stored colours as
 * they were set.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.layer.ColorPipetteUILayer;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;

/** The panel is driven directly; the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class ColorOptionBrushToolPanelTest {

    @Test
    public void choosingThePipetteShowsItsLayerWhichTakesTheColourFromThePreview() {
        // Initialised before any StateHandler is created, the order each test in these files
        // keeps.
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        ColorOptionBrushToolPanel panel = new ColorOptionBrushToolPanel(stateHandler);
        // The panel's view is inflated against this context; it carries stateHandler, so views
        // created inside the panel use the same session the test later reads.
        panel.attach(new FrameLayout(new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler)));
        ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);

        // Clicking the pipette item puts ColorPipetteState into edit mode and installs a
        // ColorPipetteUILayer, which the two checks confirm.
        panel.onItemClick(new ColorPipetteItem("Pipette"));
        assertTrue(pipette.isInEditMode());
        assertTrue(pipette.getLayer() instanceof ColorPipetteUILayer);

        // A 3 by 3 preview stored row by row: only index 4 (row 1, column 1, so 1*3+1) is RED and
        // the rest stay 0, so getting RED back shows the colour was taken from that middle pixel.
        int[] preview = new int[9];
        preview[4] = Color.RED;
        pipette.setPreview(preview, 3, 3);
        pipette.takeColorFromPreview();
        assertEquals(Color.RED, pipette.getColor());

        // Choosing an ordinary colour item afterwards leaves edit mode again.
        panel.onItemClick(new ColorItem("Blue", new ColorAsset(Color.BLUE)));
        assertFalse(pipette.isInEditMode());
    }

    @Test
    public void aPickedPipetteColourSurvivesAParcel() {
        ColorPipetteItem item = new ColorPipetteItem("Pipette");
        item.setColor(Color.RED);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to the start; without it readParcelable would begin after the written bytes and
        // find nothing.
        parcel.setDataPosition(0);
        ColorPipetteItem back = parcel.readParcelable(ColorPipetteItem.class.getClassLoader());
        parcel.recycle();
        // The test expects the picked colour back through getData() on the new item.
        assertEquals(Color.RED, back.getData().getColor());
    }

    @Test
    public void confirmingTheTextColourPanelsWithNoTextSelectedKeepsTheStoredColours() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        StateHandler stateHandler = new StateHandler(new SettingsList());
        UiStateText uiStateText = stateHandler.getStateModel(UiStateText.class);
        // Distinct colours for foreground and background, so a swap or a reset would show in one
        // of the two assertions.
        uiStateText.setTextColor(Color.RED);
        uiStateText.setTextBackgroundColor(Color.BLUE);
        FilterToolPanelTest.SessionContext context = new FilterToolPanelTest.SessionContext(RuntimeEnvironment.getApplication(), stateHandler);

        // Both panels share the ColorOptionToolPanel base and go through the same attach and
        // detach(false) cycle with no text layer selected; the test treats detach(false) as
        // confirming.
        for (ColorOptionToolPanel panel : new ColorOptionToolPanel[]{
                new ColorOptionTextForegroundToolPanel(stateHandler), new ColorOptionTextBackgroundToolPanel(stateHandler)}) {
            panel.attach(new FrameLayout(context));
            panel.detach(false);
        }
        assertEquals(Color.RED, uiStateText.getLatestUsedTextColor());
        assertEquals(Color.BLUE, uiStateText.getLatestUsedTextBackgroundColor());
    }
}
