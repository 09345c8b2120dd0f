/*
 * A custom slider view that draws a grey track, a white fill from the neutral start point to the
 * thumb, and a round thumb. valueAtX turns a touch position into a value: it clamps to the track,
 * rounds to the step grid and then applies the snap value. Drawing uses xOfValue to go back from
 * value to pixels. The listener gets each new value while the finger is down, and the final value
 * when the finger lifts or the gesture is cancelled. Setters store values as given; only touch
 * input and drawing limit them to min and max.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider for a value between min and max, in a number of steps. The value sticks to a snap value
 * when it comes near it, and the filled part of the track starts at the neutral start point.
 */
public class SeekSlider extends View {

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(SeekSlider seekSlider, float value);

        void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value);
    }

    /**
     * Snap distance as a share of the range. With min 0, max 1 and snap value 0.5, values strictly
     * between 0.47 and 0.53 become 0.5.
     */
    private static final float SNAP_RANGE = 0.03f;

    private float min = 0f;
    private float max = 1f;
    private float value = 0f;
    /**
     * The fill grows from here, so a range of -1 to 1 with 0 as neutral point fills left or right
     * from the middle.
     */
    private float neutralStartPoint = 0f;
    private int steps = 0;
    /**
     * Boxed so that null can mean no snap value.
     */
    private Float snapValue = null;
    private OnSeekBarChangeListener listener = null;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekSlider(Context context) {
        this(context, null);
    }

    public SeekSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(2 * density);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets min and max.
     */
    public void setAbsoluteMinMaxValue(float absoluteMin, float absoluteMax) {
        // min is set before max, and each setter requests a redraw.
        setMin(absoluteMin);
        setMax(absoluteMax);
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /**
     * @param steps the number of steps between min and max, or 0 for a continuous value
     */
    public void setSteps(int steps) {
        // Only touch input uses the step count, so no redraw is requested and the current value is
        // not rounded.
        this.steps = steps;
    }

    /**
     * @param snapValue the value to stick to, or null for none
     */
    public void setSnapValue(Float snapValue) {
        // Like steps, this only affects values produced by touch.
        this.snapValue = snapValue;
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /**
     * @return where the value lies between min and max, from 0 to 1
     */
    public float getPercentageProgress() {
        // A zero range gives 0 instead of dividing by zero.
        return max == min ? 0f : (value - min) / (max - min);
    }

    public void setPercentageProgress(float percentage) {
        // Example: with min 10 and max 20, a percentage of 0.25 gives the value 12.5.
        setValue(min + percentage * (max - min));
    }

    private float valueAtX(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The x position is clamped to the padded track, so a touch beyond either end gives min or
        // max; a view of zero width gives min.
        float percentage = width > 0 ? Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width)) : 0f;
        if (steps > 0) {
            // Rounded to the nearest step: with 4 steps, 0.6 becomes round(2.4) / 4 = 0.5.
            percentage = Math.round(percentage * steps) / (float) steps;
        }
        float newValue = min + percentage * (max - min);
        // Snapping runs after step rounding, so a snap value off the step grid can still be
        // reached.
        if (snapValue != null && Math.abs(newValue - snapValue) < SNAP_RANGE * (max - min)) {
            newValue = snapValue;
        }
        return newValue;
    }

    private float xOfValue(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Values outside min to max are drawn at the nearest end of the track.
        float percentage = max == min ? 0f : Math.max(0f, Math.min(1f, (value - min) / (max - min)));
        return getPaddingLeft() + percentage * width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps parents such as scrolling lists from taking over the drag once it has
                // started on the slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                setValue(valueAtX(event.getX()));
                if (listener != null) {
                    // Also sent on the down event, so a tap alone reports a value.
                    listener.onOnSeekBarValueChange(this, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onOnSeekBarThumbLeaved(this, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp of height, which resolveSize reduces only when the parent's spec is
        // smaller or exact.
        int height = Math.round(48 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, trackPaint);
        // The neutral point is clamped into the range, so the fill never starts off the track.
        float neutralX = xOfValue(Math.max(min, Math.min(max, neutralStartPoint)));
        float thumbX = xOfValue(value);
        // Drawn from the neutral point to the thumb, so the fill lies left of the neutral point
        // when the value is below it.
        canvas.drawLine(neutralX, y, thumbX, y, fillPaint);
        // The thumb has a radius of 8 dp and is drawn last, so it covers the line ends.
        canvas.drawCircle(thumbX, y, 8 * density, thumbPaint);
    }
}
