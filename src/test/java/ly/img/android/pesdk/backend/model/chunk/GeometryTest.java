/*
 * Checks geometry helpers of the chunk package. These are MultiRect's centred rect in fit and fill
 * modes, a Transformation that maps points and whose inverse maps them back, and the pooling of
 * Recycler and MultiRect.
 */
package ly.img.android.pesdk.backend.model.chunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    @Test
    public void centeredRectKeepsAspectAndCentre() {
        // As WatermarkGlLayer does: a 512 x 512 texture fitted into its context rect, then centred on it.
        RectF context = new RectF(100, 50, 1100, 550);
        // Fitting 512x512 into the 1000x500 context without fill: the height limits, so the rect
        // is 500x500, and it is then moved onto the context centre (600, 300).
        MultiRect rect = MultiRect.generateCenteredRect(MultiRect.obtain(), 512, 512, context.width(), context.height(), false)
            .setCenter(context.centerX(), context.centerY());
        assertEquals(1f, rect.width() / rect.height(), 1e-4f);
        assertEquals(500f, rect.height(), 1e-3f);
        assertEquals(context.centerX(), rect.centerX(), 1e-3f);
        assertEquals(context.centerY(), rect.centerY(), 1e-3f);

        // Full fill covers the bounds instead, still with the aspect 2 : 1 and the centre.
        MultiRect fill = MultiRect.generateCenteredRect(MultiRect.obtain(), 2, 1, 300, 300, true);
        // With fill, a 2:1 shape covering 300x300 must be 300 high and so 600 wide, and its centre
        // stays at (150, 150), half the bounds.
        assertEquals(600f, fill.width(), 1e-3f);
        assertEquals(300f, fill.height(), 1e-3f);
        assertEquals(150f, fill.centerX(), 1e-3f);
        assertEquals(150f, fill.centerY(), 1e-3f);
    }

    @Test
    public void transformationMapsAndInverseMapsBack() {
        Transformation transformation = Transformation.obtain();
        // The scale is 2, as getScale confirms below, and (10, 20) is the point expected to land
        // on (300, 400).
        transformation.setTo(2f, 30f, false, new float[]{10f, 20f}, new float[]{300f, 400f});

        float[] point = {10f, 20f, 50f, -5f};
        // The first pair lands on the second anchor; the pair (50, -5) is only checked after the
        // round trip through the inverse.
        transformation.mapPoints(point);
        assertEquals(300f, point[0], 1e-3f);
        assertEquals(400f, point[1], 1e-3f);

        Transformation inverted = transformation.obtainInverted();
        inverted.mapPoints(point);
        assertEquals(10f, point[0], 1e-3f);
        assertEquals(20f, point[1], 1e-3f);
        assertEquals(50f, point[2], 1e-3f);
        assertEquals(-5f, point[3], 1e-3f);
        assertEquals(2f, transformation.getScale(), 1e-4f);
        // Both transformations go back to their pool once they are done.
        inverted.recycle();
        transformation.recycle();
    }

    @Test
    public void recyclerHandsOutNoObjectTwice() {
        // With nothing recycled yet, ten obtains give ten distinct objects.
        Recycler<Object> recycler = new Recycler<>(5, Object::new);
        Set<Object> out = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            out.add(recycler.obtain());
        }
        assertEquals(10, out.size());

        Object back = out.iterator().next();
        recycler.recycle(back);
        // The recycled object is handed out again by the next obtain, and the obtain after it
        // gives a different one, so it went out only once.
        assertSame(back, recycler.obtain());
        assertNotSame(back, recycler.obtain());

        // A pooled rect comes back reset, and a permanent one never enters the pool.
        MultiRect rect = MultiRect.obtain(1f, 2f, 3f, 4f);
        rect.recycle();
        MultiRect again = MultiRect.obtain();
        // A recycled rect comes back reset to the same values as an empty RectF.
        assertEquals(new RectF().toShortString(), again.toShortString());
        MultiRect permanent = MultiRect.permanent(1f, 2f, 3f, 4f);
        // Recycling a permanent rect does not put it in the pool, so the next obtain is neither it
        // nor the rect already taken.
        permanent.recycle();
        MultiRect next = MultiRect.obtain();
        assertNotSame(permanent, next);
        assertNotSame(again, next);
    }
}
