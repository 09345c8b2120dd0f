/*
 * Lets a panel slide by dragging between a half-hidden state and fully shown, using translationY
 * only: 0 is open and half the view's height is closed. open and close animate to those offsets
 * over 300 ms. A size change jumps straight to the offset for the current state, because the
 * closed offset depends on the height. Child views lose touches only once a vertical drag passes 8
 * dp; after that onTouchEvent follows the finger and snaps open or closed on release.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view that the user drags up to open it fully; closed, only its upper part shows.
 */
public class DraggableExpandView extends FrameLayout {
    private static final int ANIMATION_DURATION = 300;
    /**
     * Share of the height pushed down when closed; with a height of 400 px the closed offset is
     * 200 px.
     */
    private static final float CLOSED_PART = 0.5f;

    /**
     * Tracks the target state; the translation may still be animating toward it.
     */
    private boolean open = false;
    private float dragStartY;
    private float dragStartTranslation;

    public DraggableExpandView(Context context) {
        this(context, null);
    }

    public DraggableExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return open;
    }

    private float closedTranslation() {
        return getHeight() * CLOSED_PART;
    }

    public void open() {
        open = true;
        animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    public void close() {
        close(false);
    }

    /**
     * @param immediately close without animation
     */
    public void close(boolean immediately) {
        open = false;
        if (immediately) {
            setTranslationY(closedTranslation());
        } else {
            animate().translationY(closedTranslation()).setDuration(ANIMATION_DURATION).start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the height is 0, so a closed view would sit at offset 0 until
        // this reapplies the closed offset with the real height.
        setTranslationY(open ? 0 : closedTranslation());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down event is recorded here as well, because when a child takes it onTouchEvent
            // never sees it, and the later moves start from these values.
            dragStartY = event.getRawY();
            dragStartTranslation = getTranslationY();
        }
        // Example threshold: at a density of 3 a drag must move more than 24 px, up or down,
        // before the children lose the gesture.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getRawY() - dragStartY) > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getRawY();
                dragStartTranslation = getTranslationY();
                // Returning true keeps the following move and up events coming when no child took
                // the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = dragStartTranslation + event.getRawY() - dragStartY;
                // Clamped so dragging cannot lift the view past fully open or push it below the
                // closed offset.
                setTranslationY(Math.max(0, Math.min(closedTranslation(), translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released in the upper half of the travel it opens, otherwise it closes. With a
                // closed offset of 200 px, a release at 90 opens and one at 120 closes.
                if (getTranslationY() < closedTranslation() / 2) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
