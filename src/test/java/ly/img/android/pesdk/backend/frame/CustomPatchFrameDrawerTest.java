/*
 * Draws a frame made of blank PNG pieces onto a canvas that keeps each destination rectangle
 * instead of pixels, then checks where the pieces land. Two layout modes decide whether the sides
 * or the top and bottom run the full length, and two tile modes decide whether the top and bottom
 * are stretched or repeated.
 */
package ly.img.android.pesdk.backend.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 205 x 100 image with a frame of scale 0.1 (10 px thick): square corners, sides 10 x 20, top and bottom
 * 20 x 10 pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPatchFrameDrawerTest {

    /** Keeps where each piece is drawn. */
    static class RecordingCanvas extends Canvas {
        /**
         * Filled by drawBitmap in drawing order; only this overload records anything.
         */
        final List<RectF> pieces = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // Copied, so later changes to the caller's RectF cannot alter a recorded entry.
            pieces.add(new RectF(dst));
        }
    }

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
    }

    private static ImageSource piece(int width, int height) throws IOException {
        File file = File.createTempFile("piece", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels do not matter; only the piece sizes do.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ImageSource.create(Uri.fromFile(file));
    }

    private static List<RectF> draw(FrameLayoutMode layout, FrameTileMode tileMode) throws IOException {
        ImageSource corner = piece(10, 10);
        ImageSource side = piece(10, 20);
        ImageSource edge = piece(20, 10);
        // The first and last groups hold the 20 x 10 piece with the tile mode under test; the
        // middle two hold corner, side and corner with Stretch.
        CustomPatchFrameAsset frame = new CustomPatchFrameAsset(layout,
                new FrameImageGroup(edge, tileMode),
                new FrameImageGroup(corner, side, FrameTileMode.Stretch, corner),
                new FrameImageGroup(corner, side, FrameTileMode.Stretch, corner),
                new FrameImageGroup(edge, tileMode));
        RecordingCanvas canvas = new RecordingCanvas();
        // The same 205 x 100 rectangle serves as source and destination.
        new CustomPatchFrameDrawer(frame).draw(canvas, new Rect(0, 0, 205, 100), new RectF(0, 0, 205, 100), 0.1f, new Paint());
        return canvas.pieces;
    }

    private static void assertPiece(List<RectF> pieces, float left, float top, float right, float bottom) {
        RectF expected = new RectF(left, top, right, bottom);
        // contains compares with RectF.equals, so coordinates must match exactly; the message
        // lists every recorded piece.
        assertTrue(expected + " in " + pieces, pieces.contains(expected));
    }

    @Test
    public void horizontalInsideStretch() throws IOException {
        List<RectF> pieces = draw(FrameLayoutMode.HorizontalInside, FrameTileMode.Stretch);
        // Sides run the full height, corners at their ends.
        assertPiece(pieces, 0, 0, 10, 10);
        // The side fills the 100 px height less a 10 px corner at each end: 10 to 90.
        assertPiece(pieces, 0, 10, 10, 90);
        assertPiece(pieces, 0, 90, 10, 100);
        assertPiece(pieces, 195, 0, 205, 10);
        assertPiece(pieces, 195, 10, 205, 90);
        assertPiece(pieces, 195, 90, 205, 100);
        // Top and bottom lie between the sides.
        assertPiece(pieces, 10, 0, 195, 10);
        assertPiece(pieces, 10, 90, 195, 100);
        // Eight pieces: corner, side and corner on each side, plus top and bottom.
        assertEquals(8, pieces.size());
    }

    @Test
    public void horizontalInsideRepeat() throws IOException {
        List<RectF> pieces = draw(FrameLayoutMode.HorizontalInside, FrameTileMode.Repeat);
        // 185 px between the sides: ten 20 px tiles each on top and bottom, the last one cut off.
        assertPiece(pieces, 10, 0, 30, 10);
        assertPiece(pieces, 30, 0, 50, 10);
        // The tenth tile starts at 10 + 9 × 20 = 190 and is still recorded 20 wide, to 210, past
        // the right side at 195.
        assertPiece(pieces, 190, 0, 210, 10);
        assertPiece(pieces, 10, 90, 30, 100);
        assertPiece(pieces, 0, 0, 10, 10);
        // Six side pieces plus ten tiles each on top and bottom.
        assertEquals(6 + 20, pieces.size());
    }

    @Test
    public void verticalInsideStretch() throws IOException {
        List<RectF> pieces = draw(FrameLayoutMode.VerticalInside, FrameTileMode.Stretch);
        // Top and bottom run the full width; the sides with their corners lie between them.
        assertPiece(pieces, 0, 0, 205, 10);
        assertPiece(pieces, 0, 90, 205, 100);
        // Between the strips, 10 to 90, each side gets its corners at 10 to 20 and 80 to 90, and
        // the stretched side from 20 to 80.
        assertPiece(pieces, 0, 10, 10, 20);
        assertPiece(pieces, 0, 20, 10, 80);
        assertPiece(pieces, 0, 80, 10, 90);
        assertPiece(pieces, 195, 10, 205, 20);
        assertPiece(pieces, 195, 80, 205, 90);
        // Eight pieces again: top, bottom, and corner, side and corner on each side.
        assertEquals(8, pieces.size());
    }
}
