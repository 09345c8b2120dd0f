/*
 * Blocks touch input to the whole editor while an export is running. onDisableStateChanged stores
 * whether the given ProgressState reports a running export, and the two touch overrides then take
 * every event themselves. While attached, the view is registered as a settings event listener with
 * the StateHandler found in its context, and it is unregistered on detach. If no handler is found,
 * the stack trace is printed and nothing is registered.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The root view of the editor screen. While an export runs it keeps touches from its children.
 */
public class EditorRootView extends FrameLayout {
    private boolean disabled = false;

    public EditorRootView(Context context) {
        this(context, null);
    }

    public EditorRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onDisableStateChanged(ProgressState progressState) {
        disabled = progressState.isExportRunning();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event while disabled keeps all children from receiving touches, and a
        // gesture already in progress in a child is cancelled.
        return disabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the events, so they are not passed on to the parent either.
        return disabled || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler.findInViewContext(getContext()).registerSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering keeps the state handler from holding this detached view as a listener.
        super.onDetachedFromWindow();
        try {
            StateHandler.findInViewContext(getContext()).unregisterSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }
}
