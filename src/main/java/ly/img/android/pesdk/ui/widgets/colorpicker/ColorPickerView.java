/*
 * Draws a colour field and turns touches into colours. onTouchEvent maps the touch point to
 * fractions of the view's size, colorAt turns those into a colour, and that colour is stored,
 * converted to HSV for the marker, and passed to the listener. setSelectedColor sets the colour
 * from code without calling the listener. onDraw paints the field with a composed gradient and
 * places a circle marker at the point it recovers from hsv.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user pick a colour: hue from left to right, and from top to bottom the colour goes from
 * white over the pure hue to black.
 */
public class ColorPickerView extends View {

    public interface OnColorChanged {
        void onColorPickerSelection(int color);
    }

    private OnColorChanged listener = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue, saturation and value, used only by onDraw to place the marker.
     */
    private final float[] hsv = new float[]{0f, 1f, 1f};
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        // A 2 dp stroke, converted to pixels by the screen density.
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnColorChanged listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /**
     * @return the colour at the point, x and y from 0 to 1
     */
    protected static int colorAt(float x, float y) {
        // The hue runs from 0 to 360 across the width; for example, x 0.5 gives hue 180.
        float hue = Math.max(0f, Math.min(1f, x)) * 360f;
        y = Math.max(0f, Math.min(1f, y));
        // In the top half, saturation rises from 0 to 1 at full value, so y 0 is white. In the
        // bottom half, value falls from 1 to 0; for example, y 0.75 gives value 0.5 and y 1 gives
        // black.
        float saturation = y < 0.5f ? y * 2f : 1f;
        float value = y < 0.5f ? 1f : 2f - y * 2f;
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // While the finger is down, the parent may not take over the gesture; on ACTION_UP it
            // is allowed to again.
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            // Math.max(1, ...) avoids dividing by zero in an unmeasured view; points outside the
            // view are clamped by colorAt.
            selectedColor = colorAt(event.getX() / Math.max(1, getWidth()), event.getY() / Math.max(1, getHeight()));
            Color.colorToHSV(selectedColor, hsv);
            invalidate();
            if (listener != null) {
                listener.onColorPickerSelection(selectedColor);
            }
            return true;
        }
        // Other actions, such as cancel, get View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Seven stops at 0, 60, up to 360 degrees, so the gradient ends on the same red it starts
        // with.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        Shader hueShader = new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP);
        // White at the top fades to transparent in the middle, then to black; SRC_OVER draws this
        // over the hue gradient.
        Shader lightShader = new LinearGradient(0, 0, 0, height,
                new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(hueShader, lightShader, PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, width, height, paint);

        // This reverses colorAt: a saturation below 1 means the top half, so y = s / 2; otherwise
        // y = 1 - v / 2. For example, v 0.5 gives y 0.75.
        float y = hsv[1] < 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;
        // The marker's radius is 8 dp.
        canvas.drawCircle(hsv[0] / 360f * width, y * height, 8 * getResources().getDisplayMetrics().density, markerPaint);
    }
}
