package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import ly.img.android.pesdk.backend.model.chunk.Recyclable;
import ly.img.android.pesdk.backend.model.chunk.Recycler;
import ly.img.android.pesdk.backend.model.chunk.Transformation;

/**
 * A touch event with its pointer positions mapped through a transformation (the inverted screen
 * transformation gives image positions), plus the gesture it belongs to. A gesture restarts at each
 * checkpoint (first finger down, a finger added or lifted); {@link #obtainTransformDifference()}
 * measures move, pinch scale and turn since the last checkpoint. {@link #getScreenEvent()} is the
 * same event in screen positions.
 */
public class TransformedMotionEvent implements Recyclable {

    private static final Recycler<TransformedMotionEvent> RECYCLER = new Recycler<>(30, TransformedMotionEvent::new);

    private static final long CLICK_TIME = 300;
    private static final long DOUBLE_TAP_TIME = 300;

    // The gesture lives across events: screen positions of up to two pointers at the last
    // checkpoint, the time the first finger went down, and when the last click ended.
    private static final float[] gestureStart = new float[4];
    private static int gestureStartPointers = 0;
    private static long gestureDownTime = 0;
    private static long lastClickTime = -DOUBLE_TAP_TIME;

    private Recyclable alsoRecyclable;
    private final float[] screenPositions = new float[4];
    private final float[] positions = new float[4];
    private final float[] startPositions = new float[4];
    private final Matrix transformation = new Matrix();
    private int pointerCount;
    private int actionMasked;
    private boolean isClick;
    private boolean isDoubleTap;
    private boolean hasFixedCenter;
    private final float[] fixedCenter = new float[2];
    private TransformedMotionEvent screenEvent;

    public static TransformedMotionEvent obtain(MotionEvent event) {
        return obtain(event, null);
    }

    public static TransformedMotionEvent obtain(MotionEvent event, Transformation transformation) {
        int actionMasked = event.getActionMasked();
        int lifted = actionMasked == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] screen = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != lifted) {
                screen[count * 2] = event.getX(i);
                screen[count * 2 + 1] = event.getY(i);
                count++;
            }
        }

        boolean isClick = false;
        boolean isDoubleTap = false;
        synchronized (gestureStart) {
            long time = event.getEventTime();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                isDoubleTap = time - lastClickTime < DOUBLE_TAP_TIME;
                gestureDownTime = time;
            }
            if (actionMasked == MotionEvent.ACTION_UP) {
                float slop = 10 * Resources.getSystem().getDisplayMetrics().density;
                isClick = time - gestureDownTime < CLICK_TIME
                    && Math.hypot(screen[0] - gestureStart[0], screen[1] - gestureStart[1]) < slop;
                if (isClick) {
                    lastClickTime = time;
                }
            }
            if (isCheckpoint(actionMasked)) {
                System.arraycopy(screen, 0, gestureStart, 0, 4);
                gestureStartPointers = count;
            }
        }

        TransformedMotionEvent screenEvent = RECYCLER.obtain();
        screenEvent.set(actionMasked, count, screen, null, isClick, isDoubleTap);
        TransformedMotionEvent result = RECYCLER.obtain();
        result.set(actionMasked, count, screen, transformation, isClick, isDoubleTap);
        result.screenEvent = screenEvent;
        return result;
    }

    private static boolean isCheckpoint(int actionMasked) {
        return actionMasked == MotionEvent.ACTION_DOWN
            || actionMasked == MotionEvent.ACTION_POINTER_DOWN
            || actionMasked == MotionEvent.ACTION_POINTER_UP;
    }

    private void set(int actionMasked, int pointerCount, float[] screen, Matrix transformation, boolean isClick, boolean isDoubleTap) {
        this.actionMasked = actionMasked;
        this.pointerCount = pointerCount;
        this.isClick = isClick;
        this.isDoubleTap = isDoubleTap;
        this.hasFixedCenter = false;
        this.screenEvent = this;
        this.transformation.reset();
        if (transformation != null) {
            this.transformation.set(transformation);
        }
        System.arraycopy(screen, 0, screenPositions, 0, 4);
        System.arraycopy(screen, 0, positions, 0, 4);
        this.transformation.mapPoints(positions);
        synchronized (gestureStart) {
            System.arraycopy(gestureStart, 0, startPositions, 0, 4);
        }
        this.transformation.mapPoints(startPositions);
    }

    /** The same event in screen positions. */
    public TransformedMotionEvent getScreenEvent() {
        return screenEvent;
    }

    public int getActionMasked() {
        return actionMasked;
    }

    /** The fingers on the screen (at most 2 are followed); a lifted finger no longer counts. */
    public int getPointerCount() {
        return pointerCount;
    }

    /** True where the gesture restarts: a finger went down or one of several was lifted. */
    public boolean isCheckpoint() {
        return isCheckpoint(actionMasked);
    }

    /** True when the last finger was lifted or the gesture was cancelled. */
    public boolean isRelease() {
        return actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL;
    }

    /** True on the release of a short touch that hardly moved. */
    public boolean hasClicked() {
        return isClick;
    }

    /** True when a finger goes down shortly after a click. */
    public boolean hasDoubleTapped() {
        return isDoubleTap;
    }

    /** The position of a pointer as a new x, y array. */
    public float[] getPosition(int index) {
        return new float[]{positions[index * 2], positions[index * 2 + 1]};
    }

    /** Writes the centre of the pointers into {@code out} and returns it. */
    public float[] getInterpolatedPosition(float[] out) {
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += positions[i * 2];
            y += positions[i * 2 + 1];
        }
        out[0] = pointerCount > 0 ? x / pointerCount : positions[0];
        out[1] = pointerCount > 0 ? y / pointerCount : positions[1];
        return out;
    }

    /** True if the first pointer lies in {@code rect}. */
    public boolean isPositionHitting(RectF rect) {
        return rect.contains(positions[0], positions[1]);
    }

    /**
     * True if the pointer's screen position, mapped back through {@code transformation} (which maps
     * the rect's space onto the screen), lies in {@code rect}.
     */
    public boolean isPositionHitting(int index, RectF rect, Matrix transformation) {
        Matrix inverted = new Matrix();
        transformation.invert(inverted);
        float[] point = {screenEvent.screenPositions[index * 2], screenEvent.screenPositions[index * 2 + 1]};
        inverted.mapPoints(point);
        return rect.contains(point[0], point[1]);
    }

    /**
     * Makes scale and turn of the next {@link #obtainTransformDifference()} measured around this
     * point (with one finger as well), and the gesture centre stay there.
     */
    public void setFixedCenterPoint(float x, float y) {
        hasFixedCenter = true;
        fixedCenter[0] = x;
        fixedCenter[1] = y;
    }

    /** The change since the last checkpoint; the caller recycles it. */
    public TransformDiff obtainTransformDifference() {
        TransformDiff diff = TransformDiff.RECYCLER.obtain();
        int startCount = Math.min(pointerCount, gestureStartPointers);
        float startCenterX, startCenterY, centerX, centerY;
        if (hasFixedCenter) {
            startCenterX = centerX = fixedCenter[0];
            startCenterY = centerY = fixedCenter[1];
        } else if (startCount >= 2) {
            startCenterX = (startPositions[0] + startPositions[2]) / 2f;
            startCenterY = (startPositions[1] + startPositions[3]) / 2f;
            centerX = (positions[0] + positions[2]) / 2f;
            centerY = (positions[1] + positions[3]) / 2f;
        } else {
            startCenterX = startPositions[0];
            startCenterY = startPositions[1];
            centerX = positions[0];
            centerY = positions[1];
        }
        diff.xDiff = centerX - startCenterX;
        diff.yDiff = centerY - startCenterY;
        diff.startX = startPositions[0];
        diff.startY = startPositions[1];
        diff.currentX = positions[0];
        diff.currentY = positions[1];

        float startDx = startPositions[0] - startCenterX;
        float startDy = startPositions[1] - startCenterY;
        float dx = positions[0] - centerX;
        float dy = positions[1] - centerY;
        float startDistance = (float) Math.hypot(startDx, startDy);
        diff.distance = (float) Math.hypot(dx, dy);
        if (startDistance > 0 && diff.distance > 0) {
            diff.scale = diff.distance / startDistance;
            diff.angleDiff = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
        } else {
            diff.scale = 1f;
            diff.angleDiff = 0f;
        }
        return diff;
    }

    @Override
    public Recyclable getAlsoRecyclable() {
        return alsoRecyclable;
    }

    @Override
    public void setAlsoRecyclable(Recyclable alsoRecyclable) {
        this.alsoRecyclable = alsoRecyclable;
    }

    @Override
    public void onRecycle() {
        // The screen event is left to its users: a layer may recycle it itself (the pipette does).
        screenEvent = null;
    }

    @Override
    public void recycle() {
        RECYCLER.recycle(this);
    }

    /**
     * The change of a gesture since its checkpoint: the move of its centre (xDiff, yDiff), the
     * pinch scale, the turn in degrees (angleDiff), the current distance of the first finger from
     * the centre, and where the first finger was (startX, startY) and is (currentX, currentY).
     */
    public static class TransformDiff implements Recyclable {
        static final Recycler<TransformDiff> RECYCLER = new Recycler<>(30, TransformDiff::new);

        public float xDiff;
        public float yDiff;
        public float startX;
        public float startY;
        public float currentX;
        public float currentY;
        public float scale = 1f;
        public float angleDiff;
        public float distance;

        private Recyclable alsoRecyclable;

        @Override
        public Recyclable getAlsoRecyclable() {
            return alsoRecyclable;
        }

        @Override
        public void setAlsoRecyclable(Recyclable alsoRecyclable) {
            this.alsoRecyclable = alsoRecyclable;
        }

        @Override
        public void onRecycle() {
        }

        @Override
        public void recycle() {
            RECYCLER.recycle(this);
        }
    }
}
