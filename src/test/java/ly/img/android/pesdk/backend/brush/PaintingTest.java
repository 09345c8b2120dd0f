/*
 * Tests the painting model through its public calls. Strokes are built by startPaintChunk,
 * addPoint and finalizePaintChunk in that order. The tests cover a parcel round trip, dropping a
 * chunk that was never finalized, reverting to a save state with its change callback, the history
 * cache filled on another thread, and the dab walk in PaintChunkDrawer with a dab limit and
 * resume.
 */
package ly.img.android.pesdk.backend.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import ly.img.android.opengl.GlRawBitmap;
import ly.img.android.pesdk.backend.brush.drawer.PaintChunkDrawer;
import ly.img.android.pesdk.backend.brush.models.Brush;
import ly.img.android.pesdk.backend.brush.models.PaintChunk;
import ly.img.android.pesdk.backend.brush.models.Painting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintingTest {

    private static final Brush BRUSH = new Brush(0.05f, 0.5f, 0xFFFF0000);

    private static void stroke(Painting painting, float... xy) {
        painting.startPaintChunk(BRUSH);
        // Reads the values as x, y pairs; an odd count would throw ArrayIndexOutOfBoundsException
        // on the last x.
        for (int i = 0; i < xy.length; i += 2) {
            painting.addPoint(new float[]{xy[i], xy[i + 1]});
        }
        painting.finalizePaintChunk();
    }

    private static void assertPoints(PaintChunk chunk, float... xy) {
        assertEquals(xy.length / 2, chunk.getPointCount());
        for (int i = 0; i < xy.length / 2; i++) {
            // A delta of 0 demands exactly the stored floats, also after the parcel.
            assertEquals(xy[i * 2], chunk.getX(i), 0f);
            assertEquals(xy[i * 2 + 1], chunk.getY(i), 0f);
        }
    }

    @Test
    public void chunksKeepTheirPointsInOrderAlsoThroughAParcel() {
        Painting painting = new Painting();
        stroke(painting, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f);
        stroke(painting, 0.9f, 0.8f);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(painting, 0);
        // Rewinds the parcel so the read starts at the written painting.
        parcel.setDataPosition(0);
        Painting copy = parcel.readParcelable(Painting.class.getClassLoader());
        parcel.recycle();

        // The same checks run on the original and the copy, so the parcel keeps the chunk order,
        // the point order and the brush.
        for (Painting p : new Painting[]{painting, copy}) {
            assertEquals(2, p.getPaintChunks().size());
            assertPoints(p.getPaintChunks().get(0), 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f);
            assertPoints(p.getPaintChunks().get(1), 0.9f, 0.8f);
            assertEquals(BRUSH, p.getPaintChunks().get(1).getBrush());
        }
    }

    @Test
    public void anUnfinishedChunkIsDropped() {
        Painting painting = new Painting();
        stroke(painting, 0.1f, 0.1f);
        painting.startPaintChunk(BRUSH);
        painting.addPoint(new float[]{0.5f, 0.5f});

        // The first call removes the open chunk and reports true; the second finds none and
        // reports false, and the finalized chunk stays.
        assertTrue(painting.removeUnfinishedChunk());
        assertFalse(painting.removeUnfinishedChunk());
        assertEquals(1, painting.getPaintChunks().size());
    }

    @Test
    public void revertBringsBackTheChunksOfTheSaveState() {
        Painting painting = new Painting();
        stroke(painting, 0.1f, 0.1f, 0.2f, 0.2f);
        PaintChunk first = painting.getPaintChunks().get(0);
        // Taken with only the first chunk present; the second stroke comes after it.
        Object saved = painting.createSaveState();
        stroke(painting, 0.7f, 0.7f);

        final int[] listChanged = {0};
        // Registered after the second stroke, so only the revert is counted.
        painting.addCallback(new Painting.Callback() {
            public void paintingHasChanged(Painting p) {}
            public void paintingChunkCreate(Painting p, PaintChunk c) {}
            public void paintingChunkDestroy(Painting p, PaintChunk c) {}
            public void paintingChunkListChanged(Painting p) { listChanged[0]++; }
        });
        painting.revertState(saved);

        assertEquals(1, painting.getPaintChunks().size());
        // assertSame: the revert brings back the same chunk object, with its points unchanged.
        assertSame(first, painting.getPaintChunks().get(0));
        assertPoints(first, 0.1f, 0.1f, 0.2f, 0.2f);
        assertEquals(1, listChanged[0]);
    }

    @Test
    public void historyCacheGivesBackTheSnapshotOfAChunk() throws InterruptedException {
        Painting painting = new Painting();
        stroke(painting, 0.1f, 0.1f);
        PaintChunk chunk = painting.getPaintChunks().get(0);
        GlRawBitmap raw = new GlRawBitmap(2, 1);
        // Eight bytes fill the two pixels of the 2 x 1 bitmap, four bytes each; the assertions
        // below read the two colours back.
        raw.getBuffer().put(new byte[]{(byte) 0xFF, 0, 0, (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0xFF});

        // hasCache is true at once, but the bitmap is made asynchronously, so it is polled below.
        BrushHistoryCache.saveCacheAsync(chunk, raw);
        assertTrue(BrushHistoryCache.hasCache(chunk));
        Bitmap cache = null;
        // Up to 100 tries 20 ms apart, about two seconds, before the assertNotNull fails.
        for (int i = 0; i < 100 && cache == null; i++) {
            Thread.sleep(20);
            cache = BrushHistoryCache.getCache(chunk);
        }

        assertNotNull(cache);
        assertEquals(0xFFFF0000, cache.getPixel(0, 0));
        assertEquals(0xFF0000FF, cache.getPixel(1, 0));
    }

    @Test
    public void dabsFollowThePathOneStepApartAndResumeAfterTheLimit() {
        Painting painting = new Painting();
        stroke(painting, 0f, 0f, 0.1f, 0f, 0.1f, 0.1f);
        PaintChunk chunk = painting.getPaintChunks().get(0);

        List<double[]> all = new ArrayList<>();
        // The path runs (0,0) to (0.1,0) to (0.1,0.1), 0.2 long; a step of 0.05 from offset 0
        // gives 5 dabs including both ends, and a limit of 100 never stops it.
        PaintChunkDrawer.walk(chunk, 0.05, 0f, new int[]{100}, (x, y) -> {
            all.add(new double[]{x, y});
            return Unit.INSTANCE;
        });
        double[][] expected = {{0, 0}, {0.05, 0}, {0.1, 0}, {0.1, 0.05}, {0.1, 0.1}};
        assertEquals(expected.length, all.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], all.get(i)[0], 1e-6);
            assertEquals(expected[i][1], all.get(i)[1], 1e-6);
        }

        List<double[]> parts = new ArrayList<>();
        int[] limit = {2};
        // With a limit of 2 the walk stops early; the counter ends at -1 and the returned value is
        // the offset the next walk starts from.
        float next = PaintChunkDrawer.walk(chunk, 0.05, 0f, limit, (x, y) -> {
            parts.add(new double[]{x, y});
            return Unit.INSTANCE;
        });
        assertEquals(-1, limit[0]);
        limit[0] = 100;
        PaintChunkDrawer.walk(chunk, 0.05, next, limit, (x, y) -> {
            parts.add(new double[]{x, y});
            return Unit.INSTANCE;
        });
        // The two parts together match the full walk one for one, so no dab is lost or repeated at
        // the break.
        assertEquals(all.size(), parts.size());
        for (int i = 0; i < all.size(); i++) {
            assertEquals(all.get(i)[0], parts.get(i)[0], 1e-6);
            assertEquals(all.get(i)[1], parts.get(i)[1], 1e-6);
        }
    }
}
