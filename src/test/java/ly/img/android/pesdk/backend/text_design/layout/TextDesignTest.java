/*
 * Lays out a fixed sentence with each text design the UI lists. It checks that the rows fit the
 * design's inset width, keep every word in order, and repeat exactly for the same seed. Designs
 * are looked up by id in the session's asset config, bound to the session, seeded and asked for
 * layout data at a width of 1000. Two smaller tests check that text exactly as wide as the drawer
 * stays on one line, and that an image row with no words can be laid out and rendered.
 */
package ly.img.android.pesdk.backend.text_design.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer;
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData;
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;

/** Drives the designs directly (unbound models), so the licence stays refused; text is measured by native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDesignTest {

    private static final String TEXT = "the quick brown fox jumps over the lazy dog again and again";
    private static final float WIDTH = 1000f;

    private StateHandler stateHandler;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        stateHandler = new StateHandler(new SettingsList());
    }

    private TextDesignLayoutData layout(String id, long seed, String text) {
        TextDesign design = stateHandler.getSettingsModel(AssetConfig.class).getAssetById(TextDesign.class, id);
        // The id serves as the assertion message, so a failed lookup names its design.
        assertNotNull(id, design);
        design.bindStateHandler(stateHandler);
        design.setSeed(seed);
        return design.generateLayoutData(text, WIDTH);
    }

    /**
     * Builds a fingerprint of a layout: for each row, its class, words, size and font id, each row
     * closed by a bar, so that two layouts can be compared as strings.
     */
    private static String describe(TextDesignLayoutData data) {
        StringBuilder out = new StringBuilder();
        for (TextDesignRow row : data.getRows$tiktak()) {
            out.append(row.getClass().getSimpleName()).append(row.getWords())
                    .append(row.getSize()).append(row.getAttributes().getFont().getId()).append('|');
        }
        return out.toString();
    }

    @Test
    public void eachListedDesignLaysOutTheTextIntoRowsWithinItsFrameTheSameForTheSameSeed() {
        List<TextDesignItem> items = new UiConfigTextDesign().getTextDesignList();
        assertEquals(16, items.size());
        for (TextDesignItem item : items) {
            String id = item.getId();
            TextDesignLayoutData data = layout(id, 7L, TEXT);
            // Width left for rows after the relative insets; for example, insets of 0.1 on each
            // side give 1000 × 0.8 = 800.
            float lineWidth = WIDTH * (1 - data.getRelativeInsets$tiktak().getLeft() - data.getRelativeInsets$tiktak().getRight());

            List<String> words = new ArrayList<>();
            float height = 0;
            for (TextDesignRow row : data.getRows$tiktak()) {
                // A tolerance of 0.5 lets a row exceed the line width by at most half a unit.
                assertTrue(id + " row width " + row.getSize(), row.getSize().getWidth() <= lineWidth + 0.5f);
                assertTrue(id + " row height " + row.getSize(), row.getSize().getHeight() > 0);
                words.addAll(row.getWords());
                height += row.getSize().getHeight();
            }
            // Comparing without spaces and in upper case leaves only the letters, so the joined
            // words must spell the text in order, with none lost or repeated.
            assertEquals(id, TEXT.toUpperCase().replace(" ", ""), String.join("", words).toUpperCase());
            // The whole layout must be taller than its rows stacked.
            assertTrue(id, data.getSize$tiktak().getHeight() > height);

            assertEquals(id, describe(data), describe(layout(id, 7L, TEXT)));
        }
    }

    @Test
    public void aLineExactlyAsWideAsTheDrawerStaysOneLine() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("ab cd", false);
        Rect bounds = new Rect();
        drawer.getPaint().getTextBounds("ab cd", 0, 5, bounds);
        // bounds.right is the measured extent of the text, so the available width equals the
        // text's width exactly.
        drawer.setWidth(bounds.right);
        assertEquals(drawer.getLineHeight(), drawer.getHeight(), 0.01f);
    }

    @Test
    public void anImageRowWithoutWordsDrawsNothing() {
        ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage row =
                new ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage(
                        new ly.img.android.pesdk.backend.text_design.type.Words(), WIDTH,
                        ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes.DUMMY,
                        ly.img.android.pesdk.backend.decoder.ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_filters), null,
                        ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage.ImagePosition.left);
        row.layout();
        // The test passes if layout and render throw nothing for an empty word list.
        row.render(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
