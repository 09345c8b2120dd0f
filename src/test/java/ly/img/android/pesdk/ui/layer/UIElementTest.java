/*
 * Checks that a bounding-box UI element without a world transformation treats its world and local
 * positions as the same values, whichever of the two is set.
 */
package ly.img.android.pesdk.ui.layer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.IMGLY;

/**
 * A UI element's position as the sticker and text layers move it.
 */
@RunWith(RobolectricTestRunner.class)
public class UIElementTest {

    @Test
    public void aWorldPositionSetWithoutAWorldTransformationIsTheLocalOneAndStays() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        BoundingBoxUIElement element = new BoundingBoxUIElement();
        // Sets world position (10, 20) first; with no transformation, the local x reads 10 too.
        element.setWorldPos(10f, 20f);
        assertEquals(10f, element.getX(), 0f);
        // Changing only the local y shows through as the world y, while the world x keeps 10.
        element.setY(30f);
        assertEquals(10f, element.getWorldX(), 0f);
        assertEquals(30f, element.getWorldY(), 0f);
    }
}
